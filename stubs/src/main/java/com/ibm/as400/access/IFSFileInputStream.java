/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.IFSFileInputStream; reads a file
 * of the stand-in system's integrated file system (see IFSFile).
 */
package com.ibm.as400.access;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IFSFileInputStream extends InputStream {
  private final InputStream in;

  public IFSFileInputStream(AS400 system, String path) throws IOException {
    in = new FileInputStream(IFSFile.local(system, path));
  }

  public int read() throws IOException {
    return in.read();
  }

  public int read(byte[] data, int offset, int length) throws IOException {
    return in.read(data, offset, length);
  }

  public int available() throws IOException {
    return in.available();
  }

  public void close() throws IOException {
    in.close();
  }
}
