/*
 * Stand-in for the in-house class nl.quarara.websphere.WebSphereHelper. There is no WebSphere here,
 * so asking for its log folder fails as it does on any other server.
 */
package nl.quarara.websphere;

public class WebSphereHelper {

  public String getLogFilePath() {
    throw new IllegalStateException("Not running in WebSphere Application Server: no server log folder");
  }
}
