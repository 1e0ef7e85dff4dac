/*
 * Calls ServiceServlet.doGet with a mock request and response and expects the body 2025.01.000
 * with content type text/xml.
 */
package nl.quarara.dwh.session;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ServiceServletTest {

  @Test
  public void answersTheVersionAsXml() throws Exception {
    MockHttpServletResponse response = new MockHttpServletResponse();
    new ServiceServlet().doGet(new MockHttpServletRequest("GET", "/service"), response);
    assertEquals("text/xml", response.getContentType());
    assertEquals("2025.01.000", response.getContentAsString());
  }
}
