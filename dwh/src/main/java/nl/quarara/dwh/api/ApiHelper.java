/*
 * Reads an application's database level from an IBM i system, either from a character data area in
 * the given library or, for TCN and FAC, from the JSQLVRSN table in that library. The result is a
 * two-element array: the level in [0], an error text in [1] when the data area or table row is
 * missing. The AS400 object passed to the constructor is kept and used for every data-area read.
 */
package nl.quarara.dwh.api;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CharacterDataArea;
import com.ibm.as400.access.ObjectDescription;

import java.io.Serializable;

import nl.quarara.dwh.db.Application;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;

public class ApiHelper implements Serializable
{
  private static final long serialVersionUID = -213127811842432484L;
  private AS400 as400;
  
  /**
   * Creates an ApiHelper.
   * @param as400 The AS400 to read the data from.
   * @throws Exception
   */
  public ApiHelper(AS400 as400) throws Exception
  {
    this.as400 = as400;
  }
  
  /**
   * Reads the database level from the data area or the version table.
   * @param applicationId The applicationId
   * @param library The library
   * @return [0] = The database level, [1] = The error message, if any
   * @throws Exception
   */
  public String[] getDBLevel(String applicationId, String library) throws Exception
  {
    String[] result = new String[2];
    // [0] starts empty and [1] stays null on success; an application id not handled below returns
    // "" with no error.
    result[0] = "";
    String objectName = null;
    if (applicationId.equals("EMS"))
    {
      objectName = "EMSVERSLEV";
    }
    else if (applicationId.equals("FIS"))
    {
      objectName = "FAGVERSLEV";
    }
    else if (applicationId.equals("FMS"))
    {
      objectName = "FMSPTF";
    }
    else if (applicationId.equals("PRS"))
    {
      objectName = "BRADTA";
    }
    else if (applicationId.equals("TCN") || applicationId.equals("FAC"))
    {
      FreeQuery qry = QueryFactory.createFreeQuery(Application.class, "SELECT VERSION_NUMBER FROM " + library + ".JSQLVRSN WHERE VERSION_TYPE = 'APPLICATION_VERSION'");
      Object[][] arry = qry.getResultArray();
      if (arry.length > 0 && arry[0].length > 0 && arry[0][0] != null)
      {
        result[0] = (String)arry[0][0];
        StringBuffer sb = new StringBuffer();
        char[] c = result[0].toCharArray();
        // Only the digits of the stored version are kept, so separators and letters are dropped.
        for ( int i=0; i<c.length; i++)
        {
          if (c[i] >= '0' && c[i] <= '9')  
          {
            sb.append(c[i]);
          }
        }
        result[0] = sb.toString();
        // For FAC a nine-digit result keeps only its first six digits, e.g. "123456789" becomes
        // "123456".
        if (applicationId.equals("FAC") && result[0].trim().length() == 9)
        {
          StringBuffer sb2 = new StringBuffer();
          sb2.append(result[0].substring(0,4));
          sb2.append(result[0].substring(4,6));
          result[0] = sb2.toString();
        }
      }
      else
      {
        result[1] = LanguageHelper.getString("invalid_datalib");
      }
    }
    if (objectName != null)
    {
      // The data area's existence is checked first so a missing one yields an error text rather
      // than a read on a nonexistent object.
      ObjectDescription objDesc = new ObjectDescription(as400, library, objectName, "DTAARA");
      if (objDesc.exists())
      {
        CharacterDataArea dataArea = new CharacterDataArea(as400, objDesc.getPath());
        String data = dataArea.read();
        if (applicationId.equals("PRS"))
        {
          // For PRS only characters 10 to 19 of the data area are used, so its content must be at
          // least 20 characters long or substring throws.
          result[0] = data.substring(10,20);
        }
        else
        {
          result[0] = data;
        }
      }
      else
      {
        result[1] = LanguageHelper.getString("invalid_datalib");
      }
    }
    return result;
  }
}
