/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A file as the answer of an adapter call; the host sends it as a download.
 */
package nl.quarara.esp.dataobject;

public class BinaryObject extends DataObject {
  private final byte[] data;
  private final String mimeType;
  private String fileName;

  public BinaryObject(byte[] data, String mimeType, DataObject original) {
    super(original.session);
    this.data = data;
    this.mimeType = mimeType;
  }

  /** Sends it as an attachment with this file name. */
  public void openSaveAsDialog(String fileName) { this.fileName = fileName; }
  public byte[] getData() { return data; }
  public String getMimeType() { return mimeType; }
  public String getFileName() { return fileName; }
}
