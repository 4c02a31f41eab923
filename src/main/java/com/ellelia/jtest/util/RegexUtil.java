package com.ellelia.jtest.util;

import java.util.regex.Pattern;

/**
 * Regular expressions from the wildcard filters that users type.
 */
public final class RegexUtil
{
  private RegexUtil()
  {
  }

  /**
   * Turns a wildcard filter into a pattern, case ignored: <code>*</code> stands for any text, <code>?</code> for
   * one character; everything else stands for itself.
   */
  public static Pattern convertToRegExp(String sFilter)
  {
    StringBuilder sb = new StringBuilder(sFilter.length() + 8);
    StringBuilder literal = new StringBuilder();
    for (char c : sFilter.toCharArray()) {
      if (c == '*' || c == '?') {
        if (literal.length() > 0) {
          sb.append(Pattern.quote(literal.toString()));
          literal.setLength(0);
        }
        sb.append(c == '*' ? ".*" : ".");
      } else {
        literal.append(c);
      }
    }
    if (literal.length() > 0) {
      sb.append(Pattern.quote(literal.toString()));
    }
    return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
  }
}
