/*
 * Answers GET requests with a fixed version string as text/xml. doGet passes the request to
 * handleRequest, which wraps any failure in a ServletException.
 */
package nl.quarara.dwh.session;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceServlet extends HttpServlet
{
	private static final long serialVersionUID = 1864830500662297222L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException,
	IOException	{
		handleRequest(request, response, "GET");
	}

	private void handleRequest(HttpServletRequest request, HttpServletResponse response, String method)
	throws ServletException, IOException
	{
		try {
			// Set the content type before the first write to the stream, or the container may
			// already have committed the headers.
			response.setContentType("text/xml");
			response.getOutputStream().print("2025.01.000");
		}
		catch (Exception e){
			throw new ServletException(e);
		}
	}
}
