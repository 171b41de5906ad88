package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Logfile and Verbosity: connect, query and close write their lines, more of them the higher the verbosity.
 */
public class LogfileTest extends StandInTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private List<String> run(int verbosity, String more) throws Exception
  {
    File log = new File(folder.getRoot(), "v" + verbosity + more.length() + ".log");
    try (Connection conn = connect(";Logfile=" + log + ";Verbosity=" + verbosity + more);
        Statement stmt = conn.createStatement())
    {
      ResultSet rs = stmt.executeQuery("select 1");
      assertTrue(rs.next());
    }
    return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : java.util.Collections.<String>emptyList();
  }

  @Test
  public void logsAtTheVerbosity() throws Exception
  {
    List<String> three = run(3, "");
    String text = String.join("\n", three);
    assertTrue(text, text.contains("Connected ("));
    assertTrue(text, text.contains("Send Begin - Length: "));
    assertTrue(text, text.contains("DataIn, Length: "));
    assertTrue(text, text.contains("Disconnected ("));
    assertFalse(text, text.contains("\t1201"));

    List<String> one = run(1, "");
    assertTrue(one.size() < three.size());

    List<String> five = run(5, "");
    assertTrue(five.size() > three.size());
    // the pre-login packet in hex: type 0x12, status 0x01
    assertTrue(String.join("\n", five).contains("\t1201"));

    // past MaxLogFileSize the file is renamed and a new one begun
    run(5, ";MaxLogFileSize=1KB");
    assertTrue(folder.getRoot().list((dir, name) -> name.startsWith("v5")).length > 2);
  }
}
