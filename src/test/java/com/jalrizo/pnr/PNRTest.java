/*
 * Checks the PNR class against records kept by the relay, which all tests of this class share.
 * getEtermPNR returns the raw screen text joined over all pages, while getPNR parses that text
 * into a map of lists and strings. The remaining tests cover cancelling, segment action codes,
 * plane types, airline locators and the RMK TJ AUTH remark.
 */
package com.jalrizo.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrizo.RelayTestCase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class PNRTest extends RelayTestCase {

  @Test
  public void getEtermPNRReadsAllPagesInOrder() throws Exception {
    String text = new PNR().getEtermPNR("NXYZ12", "agent");
    int names = text.indexOf(" 1.ZHANG/SAN 2.LI/SI NXYZ12");
    int foid = text.indexOf(" 8.SSR FOID CA HK1 NI110101199001011234/P1");
    int office = text.indexOf("11.BJS123");
    // The order of the three indexes shows that the pages were joined in sequence: the names lead
    // the first page, and the office, element 11, ends the last.
    assertTrue(text, names >= 0 && names < foid && foid < office);
  }

  @Test
  public void cancelPNRCancelsItOnce() throws Exception {
    PNR pnr = new PNR();
    assertEquals("1", pnr.cancelPNR("NCX678", "NOSHOW", "agent").get("returnflag"));
    assertEquals("PNR已取消", pnr.getPNR("NCX678", "", "agent").get("returninfo"));
    // A second cancel is refused with the cancelled message rather than done again.
    assertEquals("PNR已取消", pnr.cancelPNR("NCX678", "NOSHOW", "agent").get("returninfo"));
    assertEquals("PNR不存在", pnr.cancelPNR("ZZZ999", "NOSHOW", "agent").get("returninfo"));
  }

  @Test
  public void getPNRParsesAPnrOfThreePages() throws Exception {
    HashMap r = new PNR().getPNR("NXYZ12", "", "agent");
    assertEquals("1", r.get("returnflag"));
    assertEquals(Arrays.asList("ZHANG/SAN", "LI/SI"), r.get("passenger"));
    // Each flight is an array: [0] is the flight number, [1] and [2] are the departure and arrival
    // as date and time, [3] is the class, and [4] and [5] are the city pair.
    List<String[]> flights = (List<String[]>) r.get("flight");
    assertEquals(2, flights.size());
    assertEquals("CA1501", flights.get(0)[0]);
    // The year is matched loosely because the relay's segment line shows only the day and month.
    assertTrue(flights.get(0)[1], flights.get(0)[1].matches("20\\d\\d0715 0800"));
    assertTrue(flights.get(1)[2], flights.get(1)[2].matches("20\\d\\d0720 1415"));
    assertEquals("CA1502 Y SHA PEK", String.join(" ", flights.get(1)[0], flights.get(1)[3], flights.get(1)[4], flights.get(1)[5]));
    assertEquals("13800000000", r.get("contact"));
    assertEquals("BJS123", r.get("officecode"));
    assertEquals("0", r.get("fareflag"));
    assertEquals("0", r.get("etdz"));
    // tktno holds one entry per passenger, empty while no ticket has been issued.
    assertEquals(Arrays.asList("", ""), r.get("tktno"));
    assertEquals(Arrays.asList("NI110101199001011234", "NI110101199202022345"), r.get("ssrfoid"));
    assertEquals("OSI CTCT13800000000", r.get("osictct"));
  }

  @Test
  public void getPNRReadsTheTicketsAndFareOfATicketedPnr() throws Exception {
    HashMap r = new PNR().getPNR("NTK100", "", "agent");
    assertEquals("1", r.get("returnflag"));
    assertEquals("1", r.get("etdz"));
    assertEquals(Arrays.asList("SUN/BA", "ZHOU/JIU"), r.get("passenger"));
    assertEquals(Arrays.asList("9991234567890/", "9991234567891/"), r.get("tktno"));
    assertEquals("2", r.get("fareflag"));
    assertEquals("2260", r.get("ticketprice"));
    assertEquals("380", r.get("tax"));
  }

  @Test
  public void getPNRExpandsAConjunctionTicketRange() throws Exception {
    HashMap r = new PNR().getPNR("NTK400", "", "agent");
    // One passenger holds two tickets of a conjunction range, so both numbers stand in a single
    // entry, each ending in a slash.
    assertEquals(Arrays.asList("9990234567895/9990234567896/"), r.get("tktno"));
  }

  @Test
  public void getPNRReadsA0ETSegmentAndTheContactEndingItsPage() throws Exception {
    HashMap r = new PNR().getPNR("NET700", "", "agent");
    assertEquals("1", r.get("returnflag"));
    assertEquals("CA1501", ((List<String[]>) r.get("flight")).get(0)[0]);
    assertEquals("13600000000", r.get("contact"));
  }

  @Test
  public void getPNRRefusesUnknownAndInfantPnrs() throws Exception {
    assertEquals("PNR不存在", new PNR().getPNR("ZZZ999", "", "agent").get("returninfo"));
    // NXN500 is an infant PNR and is refused with its own message.
    assertEquals("婴儿票", new PNR().getPNR("NXN500", "", "agent").get("returninfo"));
  }

  @Test
  public void getActionCodeReadsTheNthSegment() throws Exception {
    assertEquals("HK", new PNR().getActionCode("NXYZ12", 2, "agent"));
    assertEquals("RR", new PNR().getActionCode("NTK100", 1, "agent"));
    // An unknown PNR yields an empty action code rather than an error.
    assertEquals("", new PNR().getActionCode("ZZZ999", 1, "agent"));
  }

  @Test
  public void getPlanetypeReadsTheFlightSchedule() throws Exception {
    assertEquals("738", new PNR().getPlanetype("CA1501", "20270715", "agent"));
    // The flight number may be given in lower case.
    assertEquals("321", new PNR().getPlanetype("ca1502", "20270720", "agent"));
  }

  @Test
  public void getAirlinePNRCodeReadsTheAirlineLocator() throws Exception {
    HashMap<String, String> r = new PNR().getAirlinePNRCode("NXYZ12", "agent");
    assertEquals("1", r.get("returnflag"));
    assertEquals("HX7Q2P", r.get("returninfo"));
  }

  @Test(timeout = 20000)
  public void getAirlinePNRCodeByBpidFindsThePnrOfAnAirlineLocator() throws Exception {
    // Finds the PNR from the airline locator HX7Q2P, the reverse of getAirlinePNRCode above; the
    // timeout fails the test rather than let it hang.
    HashMap<String, String> r = new PNR().getAirlinePNRCodeByBpid("HX7Q2P", "NXYZ12", "agent");
    assertEquals("1", r.get("returnflag"));
    assertEquals("NXYZ12", r.get("returninfo"));
    assertEquals("PNR不存在", new PNR().getAirlinePNRCodeByBpid("ZZZ999", "NXYZ12", "agent").get("returninfo"));
  }

  @Test
  public void RMKAuthAddsThenRemovesTheRemark() throws Exception {
    PNR pnr = new PNR();
    // T adds the remark and X removes it, and the checks on the screen text confirm each step.
    assertEquals("1", pnr.RMKAuth("NXYZ12", "HX7Q2P", "AB12", "T", "agent").get("returnflag"));
    assertTrue(pnr.getEtermPNR("NXYZ12", "agent").contains("11.RMK TJ AUTH AB12"));
    assertEquals("1", pnr.RMKAuth("NXYZ12", "HX7Q2P", "AB12", "X", "agent").get("returnflag"));
    assertTrue(!pnr.getEtermPNR("NXYZ12", "agent").contains("RMK TJ AUTH"));
    // Removing the remark again finds no match; with it gone, NXYZ12 reads as before for the other
    // tests of this class.
    assertEquals("没有与AB12匹配的RMK TJ项", pnr.RMKAuth("NXYZ12", "HX7Q2P", "AB12", "X", "agent").get("returninfo"));
  }
}
