/*
 * Checks that TSS suspends and releases ticket coupons, either by ticket number or by PNR, coupon
 * number and passenger name, and that TicketNo sees the suspension.
 */
package com.jalrizo.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrizo.RelayTestCase;
import com.jalrizo.detr.TicketNo;

import org.junit.Test;

public class TSSTest extends RelayTestCase {

  @Test
  public void holdTktSuspendsTheTicketUntilReleaseTkt() throws Exception {
    TSS tss = new TSS();
    assertEquals("1", tss.holdTkt("999-1234567891", "PID1", "agent").get("returnflag"));
    // While it is suspended, the ticket no longer counts as usable.
    assertEquals("0", new TicketNo().checkSeat("999-1234567891", "agent").get("returnflag"));
    // A second hold finds no open coupon and ends in COUPON STATUS INVALID.
    assertTrue(tss.holdTkt("999-1234567891", "PID1", "agent").get("returninfo").toString().endsWith("COUPON STATUS INVALID"));
    assertEquals("1", tss.releaseTkt("999-1234567891", "PID1", "agent").get("returnflag"));
    assertEquals("OK", new TicketNo().checkSeat("999-1234567891", "agent").get("returninfo"));
  }

  @Test
  public void holdPNRSuspendsOneCouponOfThePassengersTicket() throws Exception {
    TSS tss = new TSS();
    assertEquals("1", tss.holdPNR("NTK100", "2", "SUN/BA", "PID1", "agent").get("returnflag"));
    assertTrue(tss.holdPNR("NTK100", "2", "SUN/BA", "PID1", "agent").get("returninfo").toString().endsWith("COUPON STATUS INVALID"));
    // Coupon 1 of the same ticket is still open, so holding it succeeds.
    assertEquals("1", tss.holdPNR("NTK100", "1", "SUN/BA", "PID1", "agent").get("returnflag"));
    assertEquals("1", tss.releasePNR("NTK100", "2", "SUN/BA", "PID1", "agent").get("returnflag"));
    // An unknown passenger name finds no ticket.
    assertTrue(tss.releasePNR("NTK100", "2", "NOBODY/X", "PID1", "agent").get("returninfo").toString().endsWith("NOT EXIST"));
  }
}
