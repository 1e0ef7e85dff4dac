/*
 * Static helpers for libraries on an AS400 system. They check that a library exists, create one
 * with a CL command, and read its text description or database level. printLibrary produces a
 * plain-text listing of every file in a library together with its fields. The description and
 * database level lookups swallow failures and return an empty string, while creation throws with
 * the first system message. The listing is built column by column with format, which pads or cuts
 * each value to a fixed width.
 */
package nl.quarara.dwh;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.KeyedFile;
import com.ibm.as400.access.ObjectDescription;
import com.ibm.as400.access.ObjectList;
import com.ibm.as400.access.RecordFormat;
import com.ibm.as400.access.ZonedDecimalFieldDescription;

import java.util.ArrayList;
import java.util.Enumeration;

import nl.quarara.dwh.api.ApiHelper;
import nl.quarara.dwh.ui.ApplicationDBLevelTransformer;

public abstract class LibraryHelper {

  public static boolean exists(AS400 as400, String library) throws Exception {
    // A library is itself an object of type LIB inside QSYS, so that is where existence is
    // checked.
    return new ObjectDescription(as400, "QSYS", library, "LIB").exists();
  }

  public static void createLibrary(AS400 as400, String library, String description, String type) throws Exception {
    StringBuffer sb = new StringBuffer();
    // quotes inside the CL text parameter must be doubled
    sb.append("CRTLIB LIB(" + library.trim() + ") TYPE(" + (type.equals("P") ? "*PROD" : "*TEST") + ") TEXT('" + String.valueOf(description).replace("'", "''") + "') AUT(*ALL)");
    CommandCall cmd = new CommandCall(as400);
    if (!cmd.run(sb.toString())) {
      // A failed command is reported using only the text of the first message in its list.
      throw new Exception(cmd.getMessageList()[0].getText());
    }
  }

  public static String getLibraryDescription(String library, AS400 as400) throws Exception {
    try {
      return (String) new ObjectDescription(as400, "QSYS", library, "LIB").getValue(ObjectDescription.TEXT_DESCRIPTION);
    } catch (Exception e) {
      return "";
    }
  }

  public static String getDataLibDBLevel(String applicationId, String dtaLib, AS400 as400, boolean doFormat) throws Exception {
    try {
      // Only the first element returned by getDBLevel is used. When doFormat is set, that value is
      // passed through the level transformer for display.
      String dbLevel = new ApiHelper(as400).getDBLevel(applicationId, dtaLib)[0];
      if (doFormat) {
        return (String) new ApplicationDBLevelTransformer().transform(dbLevel);
      } else {
        return dbLevel;
      }
    } catch (Exception e) {
      return "";
    }
  }

  public static byte[] printLibrary(String library, AS400 as400) throws Exception {
    StringBuffer sb = new StringBuffer();

    sb.append("Bibliotheek: ").append(library).append("\n\n\n");

    ObjectList files = new ObjectList(as400, library, "*ALL", "*FILE");

    ObjectDescription objectDescription = null;
    RecordFormat recordFormat = null;

    for (Enumeration<?> fileEnum = files.getObjects(); fileEnum.hasMoreElements();) {
      objectDescription = (ObjectDescription) fileEnum.nextElement();

      sb.append("Bestandsnaam: ");
      sb.append(objectDescription.getName()).append("\n\n");

      sb.append(format("Rubriek", 12));
      sb.append(format("Key", 4));
      sb.append(format("Omschrijving", 32));
      sb.append(format("Type", 15));
      sb.append(format("Lengte", 10));
      sb.append("\n");

      // Loading the file's record format gives access to its key and field definitions, at the
      // cost of one format retrieval per file.
      KeyedFile as400File = new KeyedFile(as400, objectDescription.getPath());
      as400File.setRecordFormat();
      recordFormat = as400File.getRecordFormat();

      String[] keyFieldDefinitions = recordFormat.getKeyFieldNames();
      ArrayList<String> keyFieldNames = new ArrayList<>();

      for (int i = 0; i < keyFieldDefinitions.length; i++) {
        keyFieldNames.add(keyFieldDefinitions[i]);
      }

      FieldDescription[] fieldDescriptions = recordFormat.getFieldDescriptions();

      for (int i = 0; i < fieldDescriptions.length; i++) {
        FieldDescription fieldDescription = fieldDescriptions[i];

        String javaType = fieldDescription.getDataType().getJavaType().getName();

        sb.append(format(fieldDescription.getFieldName(), 12));

        // The Key column shows the field's 1-based position in the key, e.g. '2' for the second
        // key field, and stays blank for non-key fields.
        sb.append(format(keyFieldNames.contains(fieldDescription.getFieldName()) ? ("" + (keyFieldNames.indexOf((fieldDescription.getFieldName())) + 1)) : "", 4));

        sb.append(format(fieldDescription.getTEXT(), 32));
        // Only the simple class name of the field's Java type is printed, e.g. 'BigDecimal' for
        // java.math.BigDecimal.
        sb.append(format(javaType.substring(javaType.lastIndexOf(".") + 1), 15));

        StringBuffer length = new StringBuffer("" + fieldDescription.getLength());
        // Zoned decimal fields show their length and decimal positions, e.g. '7,2' for length 7
        // with 2 decimals.
        if (fieldDescription.getDataType().getInstanceType() == AS400DataType.TYPE_ZONED) {
          length.append(',').append(((ZonedDecimalFieldDescription) fieldDescription).getDecimalPositions());
        }
        sb.append(format("" + length, 10));
        sb.append("\n");
      }
      sb.append("\n\n\n\n");
    }
    files.close();
    // The text is encoded with the platform default charset.
    return sb.toString().getBytes();
  }

  /**
   * Returns str cut or padded with spaces to exactly length characters. For example, format("Key",
   * 4) gives "Key " and format("Omschrijving", 4) gives "Omsc". A null str throws.
   */
  public static String format(String str, int length) {
    if (str.length() >= length) {
      return str.substring(0, length);
    }
    StringBuffer sb = new StringBuffer(str);
    while (sb.length() < length) {
      sb.append(' ');
    }
    return sb.toString();
  }
}
