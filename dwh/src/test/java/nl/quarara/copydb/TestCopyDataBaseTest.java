/*
 * Runs TestCopyDataBase.main with System.out captured and checks that its only output is the line
 * "Copied database in <n>ms".
 */
package nl.quarara.copydb;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestCopyDataBaseTest {

  @Test
  public void connectsToSqlServerAndPrintsTheTime() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      TestCopyDataBase.main(new String[0]);
    }
    finally {
      // Restored in finally, so a failing main does not leave later tests writing into the buffer.
      System.setOut(out);
    }
    assertTrue(printed.toString(), printed.toString().matches("(?s)Copied database in \\d+ms\\s*"));
  }
}
