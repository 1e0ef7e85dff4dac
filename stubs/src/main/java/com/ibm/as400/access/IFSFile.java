/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.IFSFile; a file of the stand-in
 * system's integrated file system, which is the local folder of setting ibmi.ifs.root.
 */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;

public class IFSFile {
  private final AS400 system;
  private final String path;

  public IFSFile(AS400 system, String path) {
    this.system = system;
    this.path = path;
  }

  public IFSFile(AS400 system, IFSFile directory, String name) {
    this(system, directory.getPath() + (directory.getPath().endsWith("/") ? "" : "/") + name);
  }

  /** The local file behind an IFS path, once signed on. */
  static File local(AS400 system, String path) throws IOException {
    try {
      system.signOn();
    } catch (AS400SecurityException e) {
      throw new IOException(e.getMessage(), e);
    }
    return new File(IbmiSystem.setting("ibmi.ifs.root"), path);
  }

  public String getPath() {
    return path;
  }

  public String getName() {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /** The names in this directory; null when it is no directory. */
  public String[] list() throws IOException {
    return local(system, path).list();
  }

  public boolean delete() throws IOException {
    return local(system, path).delete();
  }

  public boolean isDirectory() throws IOException {
    return local(system, path).isDirectory();
  }

  public long length() throws IOException {
    return local(system, path).length();
  }

  public long lastModified() throws IOException {
    return local(system, path).lastModified();
  }
}
