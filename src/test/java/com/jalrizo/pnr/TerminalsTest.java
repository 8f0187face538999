/*
 * Checks that every library job gives back the relay terminal it locks, whether the job fails, is
 * interrupted or finds no terminal free. The first two tests run a series of jobs and then lock
 * terminals by hand with raw LOCKPID commands. They expect ET01, and then ET02, to be free; one
 * leaked terminal would change those answers, and two would leave none. The third test holds both
 * terminals itself and releases them in a finally block, because later tests in the class share
 * the same relay.
 */
package com.jalrizo.pnr;

import static org.junit.Assert.assertEquals;

import com.jalrizo.RelayTestCase;
import com.jalrizo.detr.DETR;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The relay stand-in has two terminals; every job that locks one must release it. */
public class TerminalsTest extends RelayTestCase {

  @Test(timeout = 60000)
  public void failingJobsInARowReleaseTheirTerminals() throws Exception {
    PNR pnr = new PNR();
    // Each call below is expected to fail, on an unknown PNR, ticket or ID or on the infant PNR
    // NXN500, so these cover the failure path of every job.
    pnr.getPNR("ZZZ999", "", "agent");
    pnr.getPNR("NXN500", "", "agent");
    pnr.cancelPNR("ZZZ999", "NOSHOW", "agent");
    pnr.getActionCode("ZZZ999", 1, "agent");
    pnr.getAirlinePNRCode("ZZZ999", "agent");
    pnr.getAirlinePNRCodeByBpid("ZZZ999", "ZZZ999", "agent");
    pnr.RMKAuth("ZZZ999", "B", "AB12", "X", "agent");
    new PATA().getPrice("ZZZ999", "ZZZ999", "agent");
    new TSS().holdTkt("999-0000000000", "PID1", "agent");
    new DETR().getTKTN("110101000000000000", "CA1501", "NTK100", "agent");
    new ETERMTicketPrinter().ETDZBSP("ZZZ999", "1", "1130", "", "PID1", "BJS123", true, false);
    new ETERMTicketPrinter().ETDZZHB("ZZZ999", "1", "1130", "", "PID1", "BJS123", true, false);
    // With one terminal held here, a good job still gets the other one.
    assertEquals("1;ET01;", relay("LOCKPID", ""));
    assertEquals("738", pnr.getPlanetype("CA1501", "20270715", "agent"));
    relay("UNLOCKPID", "ET01");
  }

  @Test(timeout = 60000)
  public void jobsInterruptedOnTheirTerminalReleaseIt() throws Exception {
    PNR pnr = new PNR();
    List<Callable<?>> jobs = List.of(
        () -> new DETR().getTKTN("110101196908088901", "CA1501", "NTK100", "agent"),
        () -> pnr.getEtermPNR("NXYZ12", "agent"),
        () -> pnr.cancelPNR("NXYZ12", "NOSHOW", "agent"),
        () -> pnr.getPNR("NXYZ12", "", "agent"),
        () -> pnr.getActionCode("NXYZ12", 1, "agent"),
        () -> pnr.getPlanetype("CA1501", "20270715", "agent"),
        () -> pnr.getAirlinePNRCode("NXYZ12", "agent"),
        () -> pnr.getAirlinePNRCodeByBpid("HX7Q2P", "NXYZ12", "agent"),
        () -> pnr.RMKAuth("NXYZ12", "HX7Q2P", "AB12", "T", "agent"));
    for (Callable<?> job : jobs) {
      // The interrupt ends the job at its first pause, after it has locked a terminal.
      Thread.currentThread().interrupt();
      // The job's result is ignored; only the terminal state afterwards is checked.
      job.call();
    }
    assertEquals("1;ET01;", relay("LOCKPID", ""));
    assertEquals("1;ET02;", relay("LOCKPID", ""));
    relay("UNLOCKPID", "ET01");
    relay("UNLOCKPID", "ET02");
  }

  @Test
  public void jobsEndInTheirOwnErrorWhenNoTerminalIsFree() throws Exception {
    // Takes both terminals by raw command, so that every library call below finds none free.
    relay("LOCKPID", "");
    relay("LOCKPID", "");
    try {
      // With no terminal free, getPNR reports the failure in returnflag, getEtermPNR and getTKTN
      // give an empty string, ETDZBSP puts its lock failure in msg, and the others give their
      // error in returninfo; SSPATA's empty segment list does not matter, since the lock error is
      // expected first.
      assertEquals("0", new PNR().getPNR("NXYZ12", "", "agent").get("returnflag"));
      assertEquals("", new PNR().getEtermPNR("NXYZ12", "agent"));
      assertEquals("etermserver\u65e0\u7a7a\u95f2\u914d\u7f6e\u6267\u884c\u8bf7\u6c42\u64cd\u4f5c",
          new PATA().getPrice("NPR345", "NPR345", "agent").get("returninfo"));
      assertEquals("etermserver\u65e0\u7a7a\u95f2\u914d\u7f6e\u6267\u884c\u8bf7\u6c42\u64cd\u4f5c",
          new SSPATA().getTktPrice(new ArrayList(), "1", "NPR345", "agent").get("returninfo"));
      assertEquals("etermserver无空闲配置执行请求操作", new TSS().holdTkt("999-1234567890", "PID1", "agent").get("returninfo"));
      assertEquals("锁配置失败", new ETERMTicketPrinter().ETDZBSP("NBS901", "1", "2260", "", "PID1", "BJS123", true, false)
          .getElementsByTagName("msg").item(0).getTextContent());
      assertEquals("", new DETR().getTKTN("110101196908088901", "CA1501", "NTK100", "agent"));
    } finally {
      // Releases both terminals even when an assertion fails, because the relay is shared by every
      // test in this class.
      relay("UNLOCKPID", "ET01");
      relay("UNLOCKPID", "ET02");
    }
  }
}
