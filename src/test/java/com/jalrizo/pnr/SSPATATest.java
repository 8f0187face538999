/*
 * Checks SSPATA.getTktPrice, which sells the segments it is given and then prices them, returning
 * fare, tax and YQ under the same keys as PATA.getPrice.
 */
package com.jalrizo.pnr;

import static org.junit.Assert.assertEquals;

import com.jalrizo.RelayTestCase;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class SSPATATest extends RelayTestCase {

  @Test
  public void getTktPricePricesSegmentsSoldOnTheSpot() throws Exception {
    ArrayList<String[]> list = new ArrayList<String[]>();
    // Each row holds the carrier, flight number, class, city pair, date and a last field; the
    // middle row has no flight or date and is marked INFO.
    list.add(new String[] {"CA", "1501", "Y", "PEKSHA", "20270715", null});
    list.add(new String[] {"", "", "Y", "SHAPEK", "", "INFO"});
    list.add(new String[] {"CA", "1315", "Y", "PEKCAN", "20270725", null});
    HashMap r = new SSPATA().getTktPrice(list, "1", "NPR345", "agent");
    assertEquals("1", r.get("returnflag"));
    assertEquals("3200", r.get("returninfo"));
    assertEquals("100", r.get("returntax"));
    assertEquals("280", r.get("returnyq"));
  }

  @Test
  public void getTktPriceFailsWhenASegmentCannotBeSold() throws Exception {
    ArrayList<String[]> list = new ArrayList<String[]>();
    // No CZ3102 can be sold on CANSHA, so the pricing fails.
    list.add(new String[] {"CZ", "3102", "Y", "CANSHA", "20270718", null});
    assertEquals("\u6307\u4ee4PAT\u51fa\u9519", new SSPATA().getTktPrice(list, "1", "NPR345", "agent").get("returninfo"));
  }
}
