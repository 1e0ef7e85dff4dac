/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * Owns jsql_config.properties, the file found through this class's class loader: reads it afresh
 * and rewrites single keys in place (other lines and comments stay).
 */
package nl.quarara.jsql;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DBConfigProperties {
  public static final String FILE = "jsql_config.properties";

  public static URL getURL() {
    return DBConfigProperties.class.getClassLoader().getResource(FILE);
  }

  /** The file's properties as they are now; empty when there is no file. */
  public static Properties getProperties() {
    Properties p = new Properties();
    URL url = getURL();
    if (url != null) {
      try (InputStream in = url.openStream()) {
        p.load(in);
      } catch (Exception e) {
        throw new IllegalStateException("Can't read " + url + ": " + e.getMessage(), e);
      }
    }
    return p;
  }

  /** Writes key=value into the file (replacing the key's line or adding one). */
  public static synchronized void setProperty(String key, String value) {
    try {
      File file = getFile();
      if (file == null) {
        throw new IllegalStateException(FILE + " is not a file on the class path");
      }
      List<String> lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1));
      String line = key + "=" + escape(value == null ? "" : value);
      boolean found = false;
      for (int i = 0; i < lines.size(); i++) {
        String s = lines.get(i).trim();
        if (s.startsWith(key) && s.substring(key.length()).matches("\\s*[=:\\s].*|")) {
          lines.set(i, line);
          found = true;
        }
      }
      if (!found) {
        lines.add(line);
      }
      Files.write(file.toPath(), lines, StandardCharsets.ISO_8859_1);
      DBConfig.reload();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException("Can't write " + FILE + ": " + e.getMessage(), e);
    }
  }

  /** The file itself, or null when it is missing or inside an archive. */
  static File getFile() {
    URL url = getURL();
    try {
      return url != null && "file".equals(url.getProtocol()) ? new File(url.toURI()) : null;
    } catch (Exception e) {
      return null;
    }
  }

  private static String escape(String value) {
    StringBuilder sb = new StringBuilder();
    for (char c : value.toCharArray()) {
      if (c == '\\') {
        sb.append("\\\\");
      } else if (c < ' ' || c > '~') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    if (sb.length() > 0 && sb.charAt(0) == ' ') {
      sb.insert(0, '\\');
    }
    return sb.toString();
  }
}
