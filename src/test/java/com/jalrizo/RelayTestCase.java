package com.jalrizo;

import com.jalrizo.eterm.EtermServletClient;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Each test class runs against a fresh relay stand-in (stubs/EtermRelay.java with its shipped
 * data file), started on the port that the tests' own base.properties names.
 */
public abstract class RelayTestCase {
  /**
   * The tests' base.properties must give a URL with an explicit port, since URL.getPort returns -1
   * when none is set.
   */
  protected static final String URL_SETTING =
      ResourceBundle.getBundle("base", Locale.US).getString("etermservleturl");
  private static Process relay;

  @BeforeClass
  public static void startRelay() throws Exception {
    int port = new URL(URL_SETTING).getPort();
    // Runs the relay with the JDK running the tests. The relative paths need the project root as
    // working directory, and the log needs target to exist.
    relay = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "stubs/EtermRelay.java", "stubs/eterm-data.txt", String.valueOf(port))
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/relay.log")))
        .start();
    // Polls at most 300 times, 100 ms apart, which is about 30 s. It gives up early if the process
    // has died.
    for (int i = 0; i < 300 && relay.isAlive(); i++) {
      try (Socket socket = new Socket("127.0.0.1", port)) {
        return;
      } catch (IOException e) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("the relay stand-in did not start; see target/relay.log");
  }

  @AfterClass
  public static void stopRelay() throws InterruptedException {
    // Waiting for the exit frees the port for the next test class's relay.
    relay.destroy();
    relay.waitFor();
  }

  /** Sends one raw command to the relay, as the library's own client does. */
  protected static String relay(String cmdstring, String etermcode) throws IOException {
    return new EtermServletClient(URL_SETTING).sendCommand("TEST", "", cmdstring, "", etermcode);
  }
}
