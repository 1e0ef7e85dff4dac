package nl.quarara.dwh;

import java.io.File;

import nl.quarara.esp.servlet.ESPServlet;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.util.FileSystemUtils;

/**
 * Points the "dwh" settings at the in-memory stand-in system (or back at the placeholders), and
 * builds requests on a servlet context with a classes folder.
 */
public final class TestSystem {
  public static final String SYSTEM = "IBMI01";
  public static final String USER = "DWHADMIN";
  public static final String PASSWORD = "DWHADMIN1";
  public static final String LIBRARY = "DWHTEST";
  public static final String CONTEXT = "/dwhtest";

  private static MockServletContext servletContext;

  public static void configure() {
    set(SYSTEM, USER, PASSWORD, LIBRARY);
  }

  public static void unconfigure() {
    set("<SYSTEEM>", "<GEBRUIKER>", "<WACHTWOORD>", "<BIBLIOTHEEK>");
  }

  private static void set(String system, String user, String password, String library) {
    DwhDBConfigProperties.setURL("jdbc:as400:" + system + ";naming=system;package library=" + library);
    DwhDBConfigProperties.setUser(user);
    DwhDBConfigProperties.setPassword(password);
    DwhDBConfigProperties.setSchema(library);
  }

  /** A signed-on LoginHelper for the session, as LoginAdapter keeps it. */
  public static LoginHelper signOn(MockHttpSession session) {
    LoginHelper loginHelper = new LoginHelper(session.getId(), SYSTEM, USER, PASSWORD, LIBRARY);
    if (loginHelper.login() != null) {
      throw new IllegalStateException("sign-on failed");
    }
    session.setAttribute(LoginHelper.LOGINHELPER, loginHelper);
    return loginHelper;
  }

  /** The ESP host as web.xml sets it up. */
  public static ESPServlet host() throws Exception {
    MockServletConfig config = new MockServletConfig(servletContext(), "ESPServlet");
    config.addInitParameter("loginPage", "nl.quarara.dwh.adapters.LoginAdapter");
    config.addInitParameter("startPage", "nl.quarara.dwh.adapters.ScheduleHeaderAdapter");
    ESPServlet host = new ESPServlet();
    host.init(config);
    return host;
  }

  /** A request of the session with the given parameters (name, value, name, value, ...). */
  public static MockHttpServletRequest request(MockHttpSession session, String... parameters) {
    MockHttpServletRequest request = request(session);
    for (int i = 0; i < parameters.length; i += 2) {
      request.addParameter(parameters[i], parameters[i + 1]);
    }
    return request;
  }

  public static MockHttpServletRequest request(MockHttpSession session) {
    MockHttpServletRequest request = new MockHttpServletRequest(servletContext(), "GET", "/esp");
    request.setContextPath(CONTEXT);
    request.setSession(session);
    return request;
  }

  public static MockHttpSession session() {
    return new MockHttpSession(servletContext());
  }

  public static synchronized MockServletContext servletContext() {
    if (servletContext == null) {
      File base = new File("target/test-webapp");
      FileSystemUtils.deleteRecursively(base);
      new File(base, "WEB-INF/classes").mkdirs();
      servletContext = new MockServletContext("file:" + base.getAbsolutePath());
    }
    return servletContext;
  }

  /** The action number (?a=N) of the action line with the last text, each text found after the one before. */
  public static String action(String page, String... texts) {
    int i = 0;
    for (String line : page.split("\n"))
      if (line.contains(texts[i]) && (i < texts.length - 1 || line.contains("?a=")) && ++i == texts.length)
        return line.substring(line.indexOf("?a=") + 3);
    throw new AssertionError(String.join(", ", texts) + " not in\n" + page);
  }

  /** The name of the first input ([name]) after the text on the page. */
  public static String input(String page, String text) {
    int i = page.indexOf(text);
    if (i < 0)
      throw new AssertionError("no " + text + " in\n" + page);
    i = page.indexOf('[', i);
    return page.substring(i + 1, page.indexOf(']', i));
  }
}
