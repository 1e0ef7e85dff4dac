/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * Turns SQL written in business-object and Java field names into SQL on tables and columns:
 * the object's name becomes <prefix><table>, its Java fields their columns, == becomes =,
 * ascending/descending become ASC/DESC. Quoted text, names next to a dot (LIB.TABLE, A.COL) and
 * unknown names stay as they are.
 */
package nl.quarara.jsql.sql;

public class QueryTranslator {
  public static String translateObjectQuery(String objectQuery, PersistenceMetaData pmd, ConnectionProvider provider) {
    if (objectQuery == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    String s = objectQuery;
    int n = s.length();
    int i = 0;
    while (i < n) {
      char c = s.charAt(i);
      int j = i + 1;
      if (c == '\'' || c == '"') {
        while (j < n && s.charAt(j) != c) {
          j++;
        }
        sb.append(s, i, Math.min(j + 1, n));
        i = j + 1;
      } else if (c == '=' && j < n && s.charAt(j) == '=') {
        sb.append('=');
        i = j + 1;
      } else if (isPart(c)) {
        while (j < n && isPart(s.charAt(j))) {
          j++;
        }
        String word = s.substring(i, j);
        boolean qualified = (i > 0 && s.charAt(i - 1) == '.') || (j < n && s.charAt(j) == '.');
        sb.append(qualified || Character.isDigit(c) ? word : translate(word, pmd, provider));
        i = j;
      } else {
        sb.append(c);
        i = j;
      }
    }
    return sb.toString();
  }

  private static boolean isPart(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@';
  }

  private static String translate(String word, PersistenceMetaData pmd, ConnectionProvider provider) {
    if (word.equals(pmd.getBusinessObjectName())) {
      return provider.getPrefix() + pmd.getTableName(provider);
    }
    if (pmd.containsJavaVariable(word)) {
      String column = pmd.getFieldNameForJavaField(word, provider);
      return column == null ? word : column;
    }
    if (word.equals("ascending")) {
      return "ASC";
    }
    return word.equals("descending") ? "DESC" : word;
  }
}
