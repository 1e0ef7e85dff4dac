/*
 * Checks that settings saved through the Settings screen are read back by ApplicationProperty, and
 * that a setting's value is "before" again after refreshData and a rollback inside a transaction.
 * After each test, drop removes both settings.
 */
package nl.quarara.dwh.adapters;

import static org.junit.Assert.*;

import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.boadapters.BOAdapter;
import nl.quarara.dwh.db.ApplicationSetting;
import nl.quarara.dwh.db.ApplicationSettingManager;
import nl.quarara.dwh.db.ApplicationSettingManagerFactory;
import nl.quarara.dwh.properties.ApplicationProperty;
import nl.quarara.esp.servlet.ESPServlet;
import nl.quarara.jsql.DBPersistenceManager;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class ApplicationSettingAdapterTest {

  @After
  public void drop() throws Exception {
    ApplicationSettingManagerFactory.getInstance().generalDelete("name='STARTDataLibrary' OR name='STARTExtra'");
  }

  @Test
  public void savedSettingsAreReadBack() throws Exception {
    MockHttpSession session = ScheduleHeaderAdapterTest.loggedOn();
    ESPServlet host = TestSystem.host();
    String page = (String) host.answer(TestSystem.request(session));
    // The empty first text matches the page's first line, so the search for a line with Settings
    // and ?a= starts on the next line.
    page = (String) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "", "Settings")));
    // The OK action is searched after the line containing the STARTExtra field, and the form
    // fields are posted under the setting names.
    host.answer(TestSystem.request(session, "a", TestSystem.action(page, "[STARTExtra]", "OK"),
        "STARTDataLibrary", "LXSTART", "STARTExtra", "LX extra"));
    assertEquals("LXSTART", ApplicationProperty.getInstance().getStartDatalib());
    assertEquals("LX extra", ApplicationProperty.getInstance().getStartExtra());
  }

  @Test
  public void settingRefreshedInATransactionIsRolledBack() throws Exception {
    // Sets the dwh connection settings, because this test uses the manager without signing on.
    TestSystem.configure();
    ApplicationSettingManager manager = ApplicationSettingManagerFactory.getInstance();
    manager.create("STARTExtra").setValue("before");
    ApplicationSetting setting = manager.findByPrimaryKey("STARTExtra");
    BOAdapter.beginTransaction();
    setting.setValue("during");
    setting.refreshData();
    DBPersistenceManager.getCurrentTransaction().rollback();
    // After refreshData and the rollback, the value set in the transaction is gone and the stored
    // "before" remains.
    assertEquals("before", setting.getValue());
  }
}
