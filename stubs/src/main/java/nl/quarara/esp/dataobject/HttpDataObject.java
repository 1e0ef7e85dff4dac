/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The DataObject of an HTTP request; it becomes the current one of the thread (ESPUserContext).
 * The user's locale is the request's when it names one (Accept-Language), else the default.
 */
package nl.quarara.esp.dataobject;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import nl.quarara.esp.servlet.ESPUserContext;

public class HttpDataObject extends DataObject {
  private final HttpServletRequest request;

  public HttpDataObject(HttpServletRequest request) {
    super(request.getSession());
    this.request = request;
    ESPUserContext.setDataObject(this);
  }

  public HttpServletRequest getRequest() { return request; }

  public Locale getLocale() { return request.getHeader("Accept-Language") != null ? request.getLocale() : Locale.getDefault(); }
}
