/*
 * Stand-in for the in-house logging facade nl.quarara.jeelog.Log: writes to standard output; debug
 * logging is on when system property jeelog.debug is true.
 */
package nl.quarara.jeelog;

import java.time.LocalDateTime;

public class Log {

  public static boolean debug() {
    return Boolean.getBoolean("jeelog.debug");
  }

  public static void debug(String message) {
    if (debug()) {
      print("DEBUG", message);
    }
  }

  public static void info(String message) {
    print("INFO", message);
  }

  public static void warn(String message) {
    print("WARN", message);
  }

  public static void error(String message) {
    print("ERROR", message);
  }

  public static void error(Throwable t) {
    print("ERROR", String.valueOf(t));
    t.printStackTrace(System.out);
  }

  private static void print(String level, String message) {
    System.out.println(LocalDateTime.now() + " " + level + " [" + Thread.currentThread().getName() + "] " + message);
  }
}
