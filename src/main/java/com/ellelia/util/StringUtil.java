package com.ellelia.util;

/**
 * Text helpers of the engine.
 */
public final class StringUtil {

  private StringUtil() {
  }

  /**
   * The name without leading and trailing white space, each inner run of white space made one space:
   * " Annotable \t Type " gives "Annotable Type". Null stays null.
   */
  public static String smush(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
    boolean bSpace = false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (Character.isWhitespace(c)) {
        bSpace = sb.length() > 0;
      } else {
        if (bSpace) {
          sb.append(' ');
          bSpace = false;
        }
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
