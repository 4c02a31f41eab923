package com.ellelia.jtest.common.basic.util;

/**
 * Converts wildcard (glob) expressions to regular expressions.
 */
public final class UJGlob
{
  private static final String _REGEX_SPECIAL = "\\^$.|+()"; //$NON-NLS-1$

  private UJGlob()
  {
  }

  /**
   * Converts a glob to a Perl 5 regular expression that matches the whole text: {@code *} matches
   * any characters, {@code ?} one character, {@code [...]} a character class ({@code [!...]}
   * negated), {@code {a,b}} one of the alternatives, and a backslash quotes the next character.
   * Every other regular-expression character stands for itself.
   */
  public static String globToPerl5(char[] pattern)
  {
    StringBuilder sb = new StringBuilder(pattern.length * 2);
    boolean bInClass = false;
    int iAlternatives = 0;
    for (int i = 0; i < pattern.length; i++) {
      char ch = pattern[i];
      if (bInClass) {
        if (ch == ']') {
          bInClass = false;
          sb.append(']');
        } else if (ch == '\\') {
          sb.append("\\\\"); //$NON-NLS-1$
        } else if (ch == '[') {
          sb.append("\\["); //$NON-NLS-1$
        } else {
          sb.append(ch);
        }
        continue;
      }
      switch (ch) {
        case '*':
          sb.append(".*"); //$NON-NLS-1$
          break;
        case '?':
          sb.append('.');
          break;
        case '[':
          bInClass = true;
          sb.append('[');
          if (i + 1 < pattern.length && (pattern[i + 1] == '!' || pattern[i + 1] == '^')) {
            sb.append('^');
            i++;
          }
          break;
        case '{':
          iAlternatives++;
          sb.append("(?:"); //$NON-NLS-1$
          break;
        case '}':
          if (iAlternatives > 0) {
            iAlternatives--;
            sb.append(')');
          } else {
            sb.append("\\}"); //$NON-NLS-1$
          }
          break;
        case ',':
          sb.append(iAlternatives > 0 ? "|" : ","); //$NON-NLS-1$ //$NON-NLS-2$
          break;
        case '\\':
          if (i + 1 < pattern.length) {
            i++;
            appendLiteral(sb, pattern[i]);
          } else {
            sb.append("\\\\"); //$NON-NLS-1$
          }
          break;
        default:
          appendLiteral(sb, ch);
          break;
      }
    }
    // Anchored, since the caller's validator accepts a match anywhere in the text. An unclosed
    // class or alternative group is kept as the regex gives it, so the validation reports it.
    return "^" + sb + "$"; //$NON-NLS-1$ //$NON-NLS-2$
  }

  private static void appendLiteral(StringBuilder sb, char ch)
  {
    if (_REGEX_SPECIAL.indexOf(ch) >= 0 || ch == '*' || ch == '?' || ch == '[' || ch == ']' || ch == '{' || ch == '}') {
      sb.append('\\');
    }
    sb.append(ch);
  }
}
