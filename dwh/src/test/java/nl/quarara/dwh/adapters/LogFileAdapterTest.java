/*
 * Drives the log file screens. A folder under the log root is listed and opened, one file is
 * downloaded, another is selected and deleted after confirmation, and Back returns to the folder
 * list. The test starts StartStopServlet on an unconfigured system so that it sets the log root,
 * writes two files into a testlogs folder there, and removes what it created in finally.
 */
package nl.quarara.dwh.adapters;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.session.StartStopServlet;
import nl.quarara.esp.dataobject.BinaryObject;
import nl.quarara.esp.servlet.ESPServlet;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.util.FileSystemUtils;

public class LogFileAdapterTest {

  @Test
  public void listsOpensDownloadsAndDeletesLogFiles() throws Exception {
    // without WebSphere the start falls back to /tomcat/logs; the test's files go in a folder there
    TestSystem.unconfigure();
    new StartStopServlet().init();
    File dir = new File(StartStopServlet.getLogRoot(), "testlogs");
    // top ends as the highest folder on the path to dir that didn't exist yet. The cleanup then
    // deletes only folders the test made and leaves an existing log root in place.
    File top = dir;
    while (!top.getParentFile().exists())
      top = top.getParentFile();
    dir.mkdirs();
    Files.write(new File(dir, "old.log").toPath(), "old".getBytes());
    Files.write(new File(dir, "run.log").toPath(), "run ok".getBytes());
    try {
      MockHttpSession session = ScheduleHeaderAdapterTest.loggedOn();
      ESPServlet host = TestSystem.host();
      String page = (String) host.answer(TestSystem.request(session));
      page = (String) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "LogFileAdapter.show")));
      // Applied to the testlogs row, the download action shows the folder's files as a page headed
      // "Log files - testlogs".
      page = (String) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "testlogs", "LogFileAdapter.download")));
      assertTrue(page, page.contains("Log files - testlogs") && page.contains("old.log"));

      BinaryObject download = (BinaryObject) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "run.log", "LogFileAdapter.download")));
      assertEquals("run.log", download.getFileName());
      assertEquals("run ok", new String(download.getData()));

      // The parameter PAGE + ".0" set to on ticks the first row, which the confirmation page shows
      // to be old.log alone.
      page = (String) host.answer(TestSystem.request(session, LogFileAdapter.PAGE + ".0", "on", "a", TestSystem.action(page, "LogFileAdapter.confirmDelete")));
      assertTrue(page, page.contains("old.log") && !page.contains("run.log"));
      page = (String) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "LogFileAdapter.delete")));
      assertFalse(new File(dir, "old.log").exists());
      // After the delete the list still holds run.log, and old.log is gone from both the page and
      // the disk.
      assertTrue(page, page.contains("run.log") && !page.contains("old.log"));

      page = (String) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "LogFileAdapter.back")));
      assertTrue(page, page.contains("testlogs") && !page.contains("Log files - testlogs"));
    }
    finally {
      FileSystemUtils.deleteRecursively(top);
    }
  }
}
