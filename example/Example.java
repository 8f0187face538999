import com.jalrizo.pnr.PNR;

import java.util.HashMap;

/** A caller's few lines: read a PNR through the relay that base.properties names. */
public class Example {
  public static void main(String[] args) throws Exception {
    // An unknown locator comes back as returninfo in the map rather than failing.
    HashMap<?, ?> pnr = new PNR().getPNR("NXYZ12", "", "AGENT1");
    System.out.println("passengers " + pnr.get("passenger") + ", contact " + pnr.get("contact")
        + ", office " + pnr.get("officecode"));
  }
}
