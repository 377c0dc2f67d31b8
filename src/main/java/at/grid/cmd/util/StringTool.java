/*
 * Formats a titled list of strings for display, and derives a fixed-length character string from a
 * password and a code string. Both derivation methods run the same steps: they mix the password
 * and code into a value table, then build running sums of neighbouring products. They differ only
 * in how each sum becomes a character.
 */
package at.grid.cmd.util;

/** 
 * Several tools for manipulating strings.
 */
public class StringTool {

  public static String arraylistToString(String title, String[] list) {
    return arraylistToString(title, list, true);
  }
  
  /**
   * Each entry goes on its own line, indented by two spaces and optionally numbered from 1, so
   * title "T" with list {"a","b"} gives "T\n  1. a\n  2. b". A null or empty list gives a one-line
   * note after the title instead.
   */
  public static String arraylistToString(String title, String[] list, boolean showNumber) {
    StringBuffer s = new StringBuffer();
    s.append(title);
    if (list == null)
      s.append("\n  No list available");
    else if (list.length == 0)
        s.append("\n  No list entries");
    else {
      for (int ii = 0; ii < list.length; ii++) {
        s.append("\n  ");
        if (showNumber) {
          s.append((ii+1) + ". ");
        }
        s.append(list[ii]);
      }
    }
    return s.toString();
  }
  
  public static String encrypt2(String pwd, int len, String code) {
    // Doubling a one-character password makes pwdLen 2, so each running sum below adds exactly one
    // product mixed[i]*mixed[i+1]. An empty password or code makes the modulo operations throw
    // ArithmeticException.
    if (pwd.length() == 1)
      pwd = pwd + pwd;
    int pwdLen = pwd.length();
    int codeLen = code.length();
    char[] codeChars = code.toCharArray();
    char[] pwdChars = pwd.toCharArray();
    int[] pwdVals = new int[pwdLen];
    for (int ii = 0; ii < pwdLen; ii++) {
      pwdVals[ii] = pwdChars[ii];
    }
    for (int ii = 0; ii < pwdLen; ii++) {
      pwdVals[ii] = 255 - pwdVals[ii];
    }
    int[] mixed = new int[len+pwdLen];
    for (int ii = 0; ii < len+pwdLen; ii++) {
      // Reads the inverted password backwards and the code forwards, both cyclically. The table
      // has len + pwdLen entries, so the largest index read below, len + pwdLen - 1, stays inside
      // it.
      mixed[ii] = pwdVals[pwdLen - (ii%pwdLen) - 1] + codeChars[ii%codeLen];
    }
    int sum = mixed[0];
    for (int ii = 1; ii < pwdLen - 1; ii+=2) {
      sum += mixed[ii] * mixed[ii+1];
    }
    int[] sums = new int[len+1];
    sums[0] = sum;
    for (int ii = 1; ii < len + 1; ii++) {
      int s2 = sums[ii-1];
      for (int kk = 0; kk < pwdLen - 1; kk+=2) {
        s2 += mixed[ii+kk] * mixed[ii+kk+1];
      }
      sums[ii] = s2;
    }
    char[] result = new char[len];
    for (int ii = 0; ii < len; ii++) {
      result[ii] = (char)(sums[ii+1]%256);
    }
    
    return new String(result);
  }
  
  public static String encrypt(String pwd, int len, String code) {
    if (pwd.length() == 1)
      pwd = pwd + pwd;
    int pwdLen = pwd.length();
    int codeLen = code.length();
    char[] codeChars = code.toCharArray();
    char[] pwdChars = pwd.toCharArray();
    int[] pwdVals = new int[pwdLen];
    for (int ii = 0; ii < pwdLen; ii++) {
      pwdVals[ii] = pwdChars[ii];
    }
    for (int ii = 0; ii < pwdLen; ii++) {
      pwdVals[ii] = 255 - pwdVals[ii];
    }
    int[] mixed = new int[len+pwdLen];
    for (int ii = 0; ii < len+pwdLen; ii++) {
      mixed[ii] = pwdVals[pwdLen - (ii%pwdLen) - 1] + codeChars[ii%codeLen];
    }
    int sum = mixed[0];
    for (int ii = 1; ii < pwdLen - 1; ii+=2) {
      sum += mixed[ii] * mixed[ii+1];
    }
    int[] sums = new int[len+1];
    sums[0] = sum;
    for (int ii = 1; ii < len + 1; ii++) {
      int s2 = sums[ii-1];
      for (int kk = 0; kk < pwdLen - 1; kk+=2) {
        s2 += mixed[ii+kk] * mixed[ii+kk+1];
      }
      sums[ii] = s2;
    }
    char[] result = new char[len];
    for (int ii = 0; ii < len; ii++) {
      // map to printable ASCII, avoiding quote characters
      result[ii] = (char)(32 + sums[ii+1]%95);
      // A sum that maps to 34 or 39 becomes 35 or 40, so no quote character appears in the result.
      if (result[ii] == '"' || result[ii] == '\'')
        result[ii]++;
    }
    return new String(result);
  }
  
  
}
