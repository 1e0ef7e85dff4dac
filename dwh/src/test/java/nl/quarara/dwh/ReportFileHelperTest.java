/*
 * Creates the report file name for the signed-on user, puts files for two users in the system's
 * home folder of the context, and checks listing, reading, deleting and the refusal of a path that
 * leaves the folder. The folder is removed in finally.
 */
package nl.quarara.dwh;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.util.FileSystemUtils;

public class ReportFileHelperTest {

  @Test
  public void namesListsReadsAndDeletesReportFiles() throws Exception {
    TestSystem.configure();
    MockHttpSession session = TestSystem.session();
    LoginHelper loginHelper = TestSystem.signOn(session);
    Constants.setClassPath(TestSystem.request(session));
    String path = ReportFileHelper.getFileName(new String[] {TestSystem.CONTEXT, TestSystem.USER}, "Title.LogFiles", "txt");
    // The name is built from the title, the user and a number, separated by semicolons, with the
    // extension txt.
    assertTrue(path, path.matches("/home" + TestSystem.CONTEXT + "/Log files;DWHADMIN;\\d+\\.txt"));
    String name = path.substring(path.lastIndexOf('/') + 1);

    // the system's IFS folder /home<context>
    File home = new File(System.getProperty("ibmi.ifs.root"), "home" + TestSystem.CONTEXT);
    home.mkdirs();
    Files.write(new File(home, name).toPath(), "report".getBytes());
    // A file of another user, DWHUSER, which getFiles counts but getUserFiles leaves out.
    Files.write(new File(home, "Other;DWHUSER;1.txt").toPath(), "other".getBytes());
    try {
      assertEquals(2, ReportFileHelper.getFiles(loginHelper).size());
      List<?> mine = ReportFileHelper.getUserFiles(loginHelper);
      assertEquals(1, mine.size());
      // The listed name leaves out the user and the number: "Log files;DWHADMIN;<n>.txt" becomes
      // "Log files.txt".
      assertEquals("Log files.txt", ((ReportFile) mine.get(0)).getName());
      assertEquals("report", new String(ReportFileHelper.getBytes(loginHelper, name)));
      assertTrue(ReportFileHelper.delete(loginHelper, name));
      assertFalse(new File(home, name).exists());
      try {
        // A name that goes up out of the folder throws IllegalArgumentException instead of
        // deleting anything.
        ReportFileHelper.delete(loginHelper, "../" + name);
        fail("a path outside the folder was accepted");
      }
      catch (IllegalArgumentException e) {
      }
    }
    finally {
      FileSystemUtils.deleteRecursively(home);
    }
  }
}
