package nl.quarara.dwh.session;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Only GET is overridden, so other HTTP methods get HttpServlet's default handling.
 */
public class ServiceServlet extends HttpServlet {
  private static final long serialVersionUID = 1864830500662297222L;

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    handleRequest(request, response, "GET");
  }

  private void handleRequest(HttpServletRequest request, HttpServletResponse response, String method) throws ServletException, IOException {
    try
    {
      // Replies with the warehouse version
      response.setContentType("text/xml");
      response.getOutputStream().print("2016.01");
    }
    catch(Exception exception)
    {
      // Any write failure is wrapped so the container reports it as a servlet error.
      throw new ServletException(exception);
    }
  }
}
