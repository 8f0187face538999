/*
 * Checks TicketNo's checkSeat and checkInvoice, which each return a map whose returnflag is "1" or
 * "0" and whose returninfo carries the status or the error text.
 */
package com.jalrizo.detr;

import static org.junit.Assert.assertEquals;

import com.jalrizo.RelayTestCase;

import java.util.HashMap;

import org.junit.Test;

public class TicketNoTest extends RelayTestCase {

  @Test
  public void checkSeatFindsAnOpenTicketUsable() throws Exception {
    HashMap<String, String> r = new TicketNo().checkSeat("784-2345678901", "agent");
    assertEquals("1", r.get("returnflag"));
    assertEquals("OK", r.get("returninfo"));
  }

  @Test
  public void checkSeatFindsA784TicketCancelledWhenItsTwoLocatorsMatch() throws Exception {
    assertEquals("CANCELLED", new TicketNo().checkSeat("784-3456789012", "agent").get("returninfo"));
  }

  @Test
  public void checkSeatRejectsMalformedAndUnknownTicketNumbers() throws Exception {
    // The number lacks the dash between the three-digit prefix and the ten digits, so it is
    // refused as malformed, while 999-0000000000 below is well formed but unknown.
    HashMap<String, String> r = new TicketNo().checkSeat("9991234567890", "agent");
    assertEquals("0", r.get("returnflag"));
    assertEquals("\u7968\u53f7\u683c\u5f0f\u9519\u8bef", r.get("returninfo"));
    r = new TicketNo().checkSeat("999-0000000000", "agent");
    assertEquals("0", r.get("returnflag"));
    assertEquals("\u7968\u53f7\u4e0d\u5b58\u5728", r.get("returninfo"));
    // A blank user name is refused with its own message, even for a well-formed ticket.
    r = new TicketNo().checkSeat("999-1234567890", " ");
    assertEquals("\u8bf7\u63d0\u4ea4\u5f53\u524d\u7528\u6237\u540d", r.get("returninfo"));
  }

  @Test
  public void checkInvoiceSaysNoneBeforeAReceiptIsPrinted() throws Exception {
    // NONE means the ticket exists but no receipt has been printed for it yet.
    HashMap<String, String> r = new TicketNo().checkInvoice("999-1234567891", "agent");
    assertEquals("1", r.get("returnflag"));
    assertEquals("NONE", r.get("returninfo"));
    r = new TicketNo().checkInvoice("999-0000000000", "agent");
    assertEquals("0", r.get("returnflag"));
    assertEquals("\u8bb0\u5f55\u4e0d\u5b58\u5728", r.get("returninfo"));
  }
}
