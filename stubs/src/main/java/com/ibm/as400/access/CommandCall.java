/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.CommandCall; runs the CL
 * commands the application uses, and CRTDTAARA to set up data areas, on the stand-in system (see
 * IbmiSystem). Any other command fails as an unknown command does on an IBM i.
 */
package com.ibm.as400.access;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CommandCall {
  private static final Pattern NAME = Pattern.compile("[A-Z$#@][A-Z0-9$#@_.]{0,9}");
  private static final AS400Message[] NONE = new AS400Message[0];
  // the positional parameters of each known command
  private static final Map<String, String[]> COMMANDS = Map.of(
      "CRTLIB", new String[] {"LIB", "TYPE"},
      "ADDLIBLE", new String[] {"LIB", "POSITION"},
      "RMVLIBLE", new String[] {"LIB"},
      "CHGJOB", new String[] {"JOB"},
      "CHKOBJ", new String[] {"OBJ", "OBJTYPE"},
      "CALL", new String[] {"PGM", "PARM"},
      "GRTOBJAUT", new String[] {"OBJ", "OBJTYPE", "USER", "AUT"},
      "CHGJRN", new String[] {"JRN"},
      "CRTDTAARA", new String[] {"DTAARA", "TYPE", "LEN", "VALUE"});

  private final AS400 system;
  private AS400Message[] messages = NONE;

  public CommandCall(AS400 system) {
    this.system = system;
  }

  /** Runs the command; true when no error message came back. */
  public boolean run(String command) throws Exception {
    system.signOn();
    messages = NONE;
    // A null command is run as an empty one and so fails with CPD0030, where the Toolbox's
    // CommandCall throws NullPointerException.
    messages = execute(command == null ? "" : command.trim());
    List<QueuedMessage> log = system.jobLog();
    log.add(new QueuedMessage("", 0, command));
    boolean ok = true;
    for (AS400Message m : messages) {
      log.add(new QueuedMessage(m.getID(), m.getSeverity(), m.getText()));
      ok &= m.getSeverity() < 30;
    }
    return ok;
  }

  /** The messages of the last command run. */
  public AS400Message[] getMessageList() {
    return messages;
  }

  private AS400Message[] execute(String command) throws SQLException {
    List<String> tokens = tokens(command);
    String cmd = tokens.isEmpty() ? "" : tokens.get(0).toUpperCase();
    // Any library qualifier on the command name is dropped, so MYLIB/CRTLIB runs the built-in
    // CRTLIB; an IBM i looks the command up in the named library.
    cmd = cmd.substring(cmd.lastIndexOf('/') + 1);
    String[] positional = COMMANDS.get(cmd);
    if (positional == null) {
      return error("CPD0030", "Command " + cmd + " in library *LIBL not found.");
    }
    Map<String, String> p = new HashMap<>();
    for (int i = 1, pos = 0; i < tokens.size(); i++) {
      String t = tokens.get(i);
      int open = t.indexOf('(');
      if (open > 0 && t.endsWith(")") && t.charAt(0) != '\'') {
        p.put(t.substring(0, open).toUpperCase(), t.substring(open + 1, t.length() - 1).trim());
      } else if (pos < positional.length) {
        p.put(positional[pos++], t);
      } else {
        return syntax(cmd);
      }
    }
    switch (cmd) {
      case "CRTLIB": {
        String lib = value(p, "LIB");
        if (lib == null || !NAME.matcher(lib).matches()) {
          return syntax(cmd);
        }
        if (IbmiSystem.libraryExists(lib)) {
          return error("CPF2111", "Library " + lib + " already exists.");
        }
        IbmiSystem.createLibrary(lib, text(p));
        return message("CPC2102", 0, "Library " + lib + " created.");
      }
      case "ADDLIBLE": {
        String lib = value(p, "LIB");
        if (lib == null) {
          return syntax(cmd);
        }
        if (!IbmiSystem.exists("QSYS", lib, "LIB")) {
          return error("CPF2110", "Library " + lib + " not found.");
        }
        List<String> list = system.libraryList();
        if (list.contains(lib)) {
          return error("CPF2103", "Library " + lib + " already exists in library list.");
        }
        // Only POSITION(*LAST) appends; any other value, *AFTER, *BEFORE and *REPLACE included,
        // puts the library first and ignores their reference library, where an IBM i honours each
        // of them.
        list.add("*LAST".equals(value(p, "POSITION")) ? list.size() : 0, lib);
        return NONE;
      }
      case "RMVLIBLE": {
        String lib = value(p, "LIB");
        if (lib == null) {
          return syntax(cmd);
        }
        return system.libraryList().remove(lib) ? NONE : error("CPF2104", "Library " + lib + " not removed from the library list.");
      }
      case "CHGJOB":
        // the stand-in keeps no job attributes
        return NONE;
      case "CHKOBJ":
      case "GRTOBJAUT": {
        String type = type(value(p, "OBJTYPE"));
        String[] obj = object(value(p, "OBJ"), type);
        if (obj == null) {
          return syntax(cmd);
        }
        // GRTOBJAUT OBJ(LIB/*ALL) OBJTYPE(*ALL) covers every object of the library; authorities are not kept
        if (obj[1].equals("*ALL")) {
          return IbmiSystem.libraryExists(obj[0]) ? NONE : error("CPF9810", "Library " + obj[0] + " not found.");
        }
        // Only existence is checked here: an AUT given to CHKOBJ is ignored, where an IBM i also
        // checks the user's authority to the object.
        return check(obj, type);
      }
      case "CALL": {
        String[] pgm = object(value(p, "PGM"), "PGM");
        if (pgm == null) {
          return syntax(cmd);
        }
        // a program the system holds ends normally: the stand-in has none of their code to run
        return IbmiSystem.exists(pgm[0], pgm[1], "PGM") ? NONE : error("CPD0170", "Program " + pgm[1] + " in library " + pgm[0] + " not found.");
      }
      case "CHGJRN": {
        String[] jrn = object(value(p, "JRN"), "JRN");
        return jrn == null ? syntax(cmd) : check(jrn, "JRN");
      }
      case "CRTDTAARA": {
        String[] area = object(value(p, "DTAARA"), "DTAARA");
        String type = value(p, "TYPE");
        if (area == null || type == null || !NAME.matcher(area[1]).matches()) {
          return syntax(cmd);
        }
        String len = value(p, "LEN");
        int length;
        try {
          // TYPE only picks the default length: the value is kept as blank-padded text for every
          // type, and the decimal positions after LEN's first number are dropped, whereas an IBM i
          // stores a *DEC value as a packed decimal number.
          length = len == null ? (type.equals("*DEC") ? 15 : type.equals("*LGL") ? 1 : 32) : Integer.parseInt(len.split("\\s+")[0]);
        } catch (NumberFormatException e) {
          return syntax(cmd);
        }
        // Every type accepts lengths 1 to 2000 here; on an IBM i that range holds only for *CHAR,
        // with *DEC limited to 24 digits and *LGL fixed at 1.
        if (length < 1 || length > 2000) {
          return syntax(cmd);
        }
        if (!IbmiSystem.libraryExists(area[0])) {
          return error("CPF9810", "Library " + area[0] + " not found.");
        }
        if (IbmiSystem.object(area[0], area[1], "DTAARA") != null) {
          return error("CPF1023", "Data area " + area[1] + " exists in " + area[0] + ".");
        }
        String value = value(p, "VALUE");
        IbmiSystem.putObject(area[0], area[1], "DTAARA", text(p), length, pad(value == null ? "" : value, length));
        return message("CPC0904", 0, "Data area " + area[1] + " created in library " + area[0] + ".");
      }
      default:
        return syntax(cmd);
    }
  }

  /** No messages when the object exists, else the system's escape message. */
  private static AS400Message[] check(String[] obj, String type) throws SQLException {
    if (!obj[0].equals("*LIBL") && !obj[0].equals("QSYS") && !IbmiSystem.libraryExists(obj[0])) {
      return error("CPF9810", "Library " + obj[0] + " not found.");
    }
    return IbmiSystem.exists(obj[0], obj[1], type) ? NONE : error("CPF9801", "Object " + obj[1] + " in library " + obj[0] + " not found.");
  }

  /** Splits LIB/NAME; a library is in QSYS, an unqualified name is looked for in the library list. */
  private String[] object(String value, String type) throws SQLException {
    if (value == null || type == null) {
      return null;
    }
    int slash = value.indexOf('/');
    String lib = slash < 0 ? "*LIBL" : value.substring(0, slash).trim();
    String name = value.substring(slash + 1).trim();
    if (type.equals("LIB") && slash < 0) {
      lib = "QSYS";
    } else if (lib.equals("*LIBL")) {
      for (String l : system.libraryList()) {
        if (IbmiSystem.exists(l, name, type)) {
          return new String[] {l, name};
        }
      }
    }
    return new String[] {lib, name};
  }

  /** Splits a command at blanks outside quotes and parentheses. */
  private static List<String> tokens(String command) {
    List<String> tokens = new ArrayList<>();
    StringBuilder sb = new StringBuilder();
    int depth = 0;
    boolean quoted = false;
    for (char c : command.toCharArray()) {
      if (c == '\'') {
        quoted = !quoted;
      } else if (!quoted && c == '(') {
        depth++;
      } else if (!quoted && c == ')') {
        depth--;
      }
      if (!quoted && depth == 0 && Character.isWhitespace(c)) {
        if (sb.length() > 0) {
          tokens.add(sb.toString());
          sb.setLength(0);
        }
      } else {
        sb.append(c);
      }
    }
    if (sb.length() > 0) {
      tokens.add(sb.toString());
    }
    return tokens;
  }

  /** A parameter's value: quoted text as given, anything else in upper case. */
  private static String value(Map<String, String> p, String key) {
    String v = p.get(key);
    if (v == null || v.isEmpty()) {
      return null;
    }
    if (v.length() > 1 && v.startsWith("'") && v.endsWith("'")) {
      return v.substring(1, v.length() - 1).replace("''", "'");
    }
    return v.toUpperCase();
  }

  private static String type(String type) {
    return type == null ? null : type.startsWith("*") ? type.substring(1) : type;
  }

  private static String text(Map<String, String> p) {
    String text = value(p, "TEXT");
    text = text == null || text.equals("*BLANK") ? "" : text;
    return text.length() > 50 ? text.substring(0, 50) : text;
  }

  private static String pad(String value, int length) {
    return value.length() >= length ? value.substring(0, length) : String.format("%-" + length + "s", value);
  }

  private static AS400Message[] syntax(String cmd) {
    return error("CPF0001", "Error found on " + cmd + " command.");
  }

  private static AS400Message[] error(String id, String text) {
    return message(id, 40, text);
  }

  private static AS400Message[] message(String id, int severity, String text) {
    return new AS400Message[] {new AS400Message(id, severity, text)};
  }
}
