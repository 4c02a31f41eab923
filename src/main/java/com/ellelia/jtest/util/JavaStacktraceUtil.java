package com.ellelia.jtest.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the frames of a printed Java stack trace.
 */
public final class JavaStacktraceUtil
{
  /**
   * "at [module/]a.b.Foo$Inner.bar(Foo.java:12)"; the part in parentheses may also be "Foo.java",
   * "Unknown Source" or "Native Method".
   */
  private static final Pattern _FRAME = Pattern.compile("^\\s*at\\s+(?:[^\\s(/]+/)*([^\\s(]+)\\.([^\\s.(]+)\\(([^)]*)\\)\\s*$"); //$NON-NLS-1$

  private JavaStacktraceUtil()
  {
  }

  /**
   * The frames of the trace in the order printed (innermost first), including those of its "Caused by"
   * parts; other lines (the exception line, "... 5 more") are skipped.
   *
   * @return the frames, empty for a null or frameless trace
   */
  public static List<JavaStacktraceElement> prepareElementList(String sStackTrace)
  {
    List<JavaStacktraceElement> elements = new ArrayList<JavaStacktraceElement>();
    if (sStackTrace == null) {
      return elements;
    }
    for (String sLine : sStackTrace.split("\\r?\\n")) { //$NON-NLS-1$
      Matcher matcher = _FRAME.matcher(sLine);
      if (!matcher.matches()) {
        continue;
      }
      String sSource = matcher.group(3);
      String sFileName = null;
      int iLine = -1;
      int iColon = sSource.lastIndexOf(':');
      if (iColon > 0) {
        sFileName = sSource.substring(0, iColon);
        try {
          iLine = Integer.parseInt(sSource.substring(iColon + 1).trim());
        } catch (NumberFormatException e) {
          iLine = -1;
        }
      } else if (sSource.endsWith(".java") || sSource.endsWith(".kt") || sSource.endsWith(".groovy")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        sFileName = sSource;
      }
      elements.add(new JavaStacktraceElement(matcher.group(1), matcher.group(2), sFileName, iLine));
    }
    return elements;
  }
}
