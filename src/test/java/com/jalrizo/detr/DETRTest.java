/*
 * Checks that DETR.getTKTN finds the ticket number of an ID that holds a given flight in a given
 * PNR, in the form 999-nnnnnnnnnn, and that it gives an empty string when the ID is unknown or the
 * PNR does not match.
 */
package com.jalrizo.detr;

import static org.junit.Assert.assertEquals;

import com.jalrizo.RelayTestCase;

import org.junit.Test;

public class DETRTest extends RelayTestCase {

  @Test
  public void getTKTNReadsTheTicketOfAnIdHoldingOneTicket() throws Exception {
    assertEquals("999-1234567891", new DETR().getTKTN("110101196908088901", "CA1501", "NTK100", "agent"));
  }

  @Test
  public void getTKTNPagesTheSelectionListOfAnIdHoldingSeveralTickets() throws Exception {
    // The NTK300 /CA1315 entry stands on the list's second page.
    assertEquals("999-1234567892", new DETR().getTKTN("110101196807077890", "CA1315", "NTK300", "agent"));
    assertEquals("999-1234567890", new DETR().getTKTN("110101196807077890", "CA1502", "NTK100", "agent"));
  }

  @Test
  public void getTKTNGivesEmptyForAnUnknownIdOrAnotherPnr() throws Exception {
    assertEquals("", new DETR().getTKTN("110101000000000000", "CA1501", "NTK100", "agent"));
    // This ID does hold a ticket, but under NTK100, not NXYZ12.
    assertEquals("", new DETR().getTKTN("110101196908088901", "CA1501", "NXYZ12", "agent"));
  }
}
