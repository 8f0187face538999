/*
 * Base for the eterm command classes. The constructor reads the servlet URL and the command
 * interval from the base resource bundle, and sendCommand forwards each command unchanged to the
 * single EtermServletClient built from that URL.
 */
package com.jalrizo.pnr;

import com.jalrizo.eterm.EtermServletClient;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

public class PNRCommand {
  private EtermServletClient etermservletclient;

  /**
   * Default wait of 2000 ms. It is kept when the commandinterval key is missing or not a number,
   * because that failure happens after the client exists and is swallowed.
   */
  private long commandInterval=2000;

  public PNRCommand() throws IOException {
    try {
      ResourceBundle rb = ResourceBundle.getBundle("base", Locale.US);
      String etermserverpath = rb.getString("etermservleturl");
      this.etermservletclient = new EtermServletClient(etermserverpath);
      this.commandInterval=Long.parseLong(rb.getString("commandinterval"));
    }
    catch (Exception ee) {
      // Without the servlet URL no command can be sent, so that failure is passed on.
      if (this.etermservletclient == null) {
        throw new IOException(ee);
      }
    }
  }

  public long getCommandInterval()
  {
    return commandInterval;
  }

  /**
   * Subclasses pass the terminal as usercode, the PNR or code as officecode, and the lock's conid
   * as etermcode.
   */
  public String sendCommand(String usercode, String officecode, String cmdstring,
                            String cmdtype, String etermcode) throws IOException {

    return etermservletclient.sendCommand(usercode, officecode, cmdstring,
                                           cmdtype, etermcode);
  }

}
