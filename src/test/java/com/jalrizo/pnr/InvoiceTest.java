/*
 * Checks Invoice.printInvoice and vtInvoice, which take a ticket number without its dash, a
 * ten-digit receipt number and an office code, and return the parsed receipt as a flat map.
 * Segment fields carry an index: Place0 is the first departure city and each later Place is the
 * next city, with VOID filling the places after the last one. The tests also cross-check the
 * receipt state through TicketNo.checkInvoice.
 */
package com.jalrizo.pnr;

import static org.junit.Assert.assertEquals;

import com.jalrizo.RelayTestCase;
import com.jalrizo.detr.TicketNo;

import java.util.HashMap;

import org.junit.Test;

public class InvoiceTest extends RelayTestCase {

  @Test
  public void printInvoiceParsesTheReceiptOfOneSegment() throws Exception {
    // The office is given in lower case here and is still expected to succeed.
    HashMap<String, String> r = new Invoice().printInvoice("7842345678901", "1000000001", "bjs123", "av");
    assertEquals("1", r.get("returnflag"));
    assertEquals("WU/SHI", r.get("PassengerName"));
    assertEquals("110101197109099012", r.get("PassengerID"));
    assertEquals("NTK200", r.get("PNR"));
    // The VOID values in Flight1 and Place2 follow from a one-segment ticket: PEK is the arrival,
    // and nothing is flown after it.
    assertEquals("CAN CZ 3102 Y 07-18 09:00", String.join(" ", r.get("Place0"), r.get("Carrier0"),
        r.get("Flight0"), r.get("Class0"), r.get("FlightDate0"), r.get("FlightTime0")));
    assertEquals("PEK VOID VOID", String.join(" ", r.get("Place1"), r.get("Flight1"), r.get("Place2")));
    assertEquals("CNY 1700.00", r.get("Fare"));
    assertEquals("CN50.00", r.get("AirPortTax"));
    assertEquals("YQ140.00", r.get("Fuel"));
    // The total adds fare, airport tax and fuel: 1700 + 50 + 140 = 1890.
    assertEquals("CNY 1890.00", r.get("Total"));
    assertEquals("7842345678901", r.get("TktNum"));
    assertEquals("08312345 ABCTRAVEL", r.get("IATA") + " " + r.get("IssuedBy"));
    assertEquals("OK", new TicketNo().checkInvoice("784-2345678901", "agent").get("returninfo"));
    // A second receipt number for the same ticket is refused, because a receipt has already been
    // printed for it.
    assertEquals("0", new Invoice().printInvoice("7842345678901", "1000000002", "BJS123", "av").get("returnflag"));
  }

  @Test
  public void printInvoiceParsesTheReceiptOfThreeSegments() throws Exception {
    HashMap<String, String> r = new Invoice().printInvoice("9991234567892", "1000000003", "BJS123", "av");
    assertEquals("1", r.get("returnflag"));
    assertEquals("SHA CA 1502 08-20", String.join(" ", r.get("Place1"), r.get("Carrier1"), r.get("Flight1"), r.get("FlightDate1")));
    assertEquals("PEK CA 1315 08-25", String.join(" ", r.get("Place2"), r.get("Carrier2"), r.get("Flight2"), r.get("FlightDate2")));
    assertEquals("CAN VOID VOID", String.join(" ", r.get("Place3"), r.get("Flight3"), r.get("Place4")));
    assertEquals("CNY 4930.00", r.get("Total"));
    assertEquals("9991234567892", r.get("TktNum"));
  }

  @Test
  public void printInvoiceParsesAReceiptWithoutLocatorOrValidityDates() throws Exception {
    HashMap<String, String> r = new Invoice().printInvoice("9990234567895", "1000000006", "CAN789", "av");
    assertEquals("1", r.get("returnflag"));
    // With office CAN789 the receipt is expected to carry no PNR line and no validity dates, so
    // the two spaces below stand for the empty NotVaildBefore0.
    assertEquals("", r.get("PNR"));
    assertEquals("PEK CA 1501 09-15  SHA", String.join(" ", r.get("Place0"), r.get("Carrier0"), r.get("Flight0"),
        r.get("FlightDate0"), r.get("NotVaildBefore0"), r.get("Place1")));
    assertEquals("CNY 2640.00", r.get("Total"));
  }

  @Test
  public void printInvoiceChecksItsArgumentsBeforeSending() throws Exception {
    assertEquals("提交票号错误", new Invoice().printInvoice("999123456789", "1000000004", "BJS123", "av").get("returninfo"));
    assertEquals("提交发票号错误", new Invoice().printInvoice("9991234567891", "100000000", "BJS123", "av").get("returninfo"));
    assertEquals("提交OFFICE号错误", new Invoice().vtInvoice("9991234567891", "1000000004", "BJS12", "av").get("returninfo"));
    // A well-formed but unknown ticket passes the relay's own reason through to returninfo.
    assertEquals("TICKET NOT FOUND", new Invoice().printInvoice("9990000000000", "1000000004", "BJS123", "av").get("returninfo"));
  }

  @Test
  public void vtInvoiceVoidsThePrintedReceipt() throws Exception {
    new Invoice().printInvoice("9991234567890", "1000000005", "BJS123", "av");
    HashMap<String, String> r = new Invoice().vtInvoice("9991234567890", "1000000005", "BJS123", "av");
    assertEquals("1", r.get("returnflag"));
    assertEquals("CANCELLED", new TicketNo().checkInvoice("999-1234567890", "agent").get("returninfo"));
    // Voiding the same receipt a second time fails.
    assertEquals("0", new Invoice().vtInvoice("9991234567890", "1000000005", "BJS123", "av").get("returnflag"));
  }
}
