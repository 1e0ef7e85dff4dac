/*
 * Stand-in for the in-house class nl.quarara.util.Scrambler: makes a text unreadable at a glance and
 * back again (no encryption). The UTF-8 bytes are mixed with a running key and written as Base64
 * lines, so the result is plain ASCII.
 */
package nl.quarara.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Scrambler {
  private static final byte[] KEY = "Datawarehouse".getBytes(StandardCharsets.US_ASCII);

  public static String scramble(String text) {
    if (text == null) {
      return null;
    }
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    mix(bytes);
    return Base64.getMimeEncoder().encodeToString(bytes);
  }

  public static String unscramble(String text) {
    if (text == null) {
      return null;
    }
    byte[] bytes = Base64.getMimeDecoder().decode(text);
    mix(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  // XOR with a key that shifts along the text; applying it twice gives the bytes back
  private static void mix(byte[] bytes) {
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] ^= (byte) (KEY[i % KEY.length] + 7 * i);
    }
  }
}
