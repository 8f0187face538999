/*
 * Checks that PATA.getPrice prices a PNR, returns the fare with its tax and YQ, and stores the
 * fare on the PNR, and that it refuses ticketed and cancelled PNRs.
 */
package com.jalrizo.pnr;

import static org.junit.Assert.assertEquals;

import com.jalrizo.RelayTestCase;

import java.util.HashMap;

import org.junit.Test;

public class PATATest extends RelayTestCase {

  @Test
  public void getPriceStoresTheLowestOfSeveralFares() throws Exception {
    // PEKSHA has two fare options, 1500 (SFC:01) and 1130 (SFC:02).
    HashMap<String, String> r = new PATA().getPrice("NPR345", "NPR345", "agent");
    assertEquals("1", r.get("returnflag"));
    assertEquals("1130", r.get("returninfo"));
    assertEquals("50", r.get("returntax"));
    assertEquals("140", r.get("returnyq"));
    HashMap stored = new PNR().getPNR("NPR345", "", "agent");
    assertEquals("1130", stored.get("ticketprice"));
    // The stored tax is the airport tax plus YQ: 50 + 140 = 190.
    assertEquals("190", stored.get("tax"));
  }

  @Test
  public void getPriceRefusesTicketedAndCancelledPnrs() throws Exception {
    assertEquals("PNR\u5df2\u51fa\u7968", new PATA().getPrice("NTK100", "NTK100", "agent").get("returninfo"));
    // The cancel is done inside this test, so the check holds whatever order the tests run in.
    new PNR().cancelPNR("NCX678", "NOSHOW", "agent");
    assertEquals("PNR\u5df2\u53d6\u6d88", new PATA().getPrice("NCX678", "NCX678", "agent").get("returninfo"));
  }
}
