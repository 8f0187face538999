/*
 * Checks the two ETDZ issuing calls of ETERMTicketPrinter, which answer with an XML element
 * holding retcode, msg and one tktno per passenger. assertIssued ties each tktno to its passenger
 * and then asks TicketNo whether that ticket is open. An issue is therefore checked against the
 * relay's own ticket records and not only by its reply.
 */
package com.jalrizo.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrizo.RelayTestCase;
import com.jalrizo.detr.TicketNo;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ETERMTicketPrinterTest extends RelayTestCase {

  private static String text(Element result, String tag) {
    return result.getElementsByTagName(tag).item(0).getTextContent();
  }

  /** Each tktno reads "NAME;ticket/"; the ticket must stand open on the relay. */
  private static void assertIssued(Element result, String... names) throws Exception {
    assertEquals(result.getTextContent(), "0", text(result, "retcode"));
    NodeList tickets = result.getElementsByTagName("tktno");
    assertEquals(names.length, tickets.getLength());
    for (int i = 0; i < names.length; i++) {
      String t = tickets.item(i).getTextContent();
      assertTrue(t, t.matches(names[i] + ";999\\d{10}/"));
      // The replacement turns "WANG/WU;9991234567890/" into "999-1234567890", the form checkSeat
      // takes.
      assertEquals("OK", new TicketNo().checkSeat(t.replaceAll(".*;(\\d{3})(\\d{10})/", "$1-$2"), "agent").get("returninfo"));
    }
  }

  @Test
  public void ETDZBSPIssuesAtTheFareThatMatchesSfcfare() throws Exception {
    // NBS901 prices at 3000 (SFC:01) or 2260 (SFC:02).
    Element r = new ETERMTicketPrinter().ETDZBSP("NBS901", "1", "2260", "NONEND", "PID1", "BJS123", true, false);
    assertIssued(r, "WANG/WU");
    // The stored PNR must now show as ticketed, at the 2260 fare that was chosen.
    HashMap pnr = new PNR().getPNR("NBS901", "", "agent");
    assertEquals("1", pnr.get("etdz"));
    assertEquals("2260", pnr.get("ticketprice"));
  }

  @Test
  public void ETDZZHBDeletesTheNoSegmentAndIssues() throws Exception {
    Element r = new ETERMTicketPrinter().ETDZZHB("HZB567", "1", "1130", "", "PID1", "BJS123", true, false);
    assertIssued(r, "ZHAO/LIU", "QIAN/QI");
    // The checks read NZH234: its first segment must now be RR, and only one flight must remain.
    assertEquals("RR", new PNR().getActionCode("NZH234", 1, "agent"));
    List flights = (List) new PNR().getPNR("NZH234", "", "agent").get("flight");
    assertEquals(1, flights.size());
  }

  @Test
  public void ETDZRefusesAFareThatDoesNotMatchAndATicketedPnr() throws Exception {
    ETERMTicketPrinter printer = new ETERMTicketPrinter();
    // A fare of 999 fits no option of NPR345, HT2001 is expected to fail at ETDZ, and the unknown
    // ZZZ999 fails with a third message.
    assertEquals("PAT价格与提交验证价格不匹配", text(printer.ETDZBSP("NPR345", "1", "999", "", "PID1", "BJS123", true, false), "msg"));
    assertEquals("ETDZ出错", text(printer.ETDZZHB("HT2001", "1", "1700", "", "PID1", "BJS123", false, false), "msg"));
    assertEquals("自动出票失败", text(printer.ETDZBSP("ZZZ999", "1", "1130", "", "PID1", "BJS123", true, false), "msg"));
  }
}
