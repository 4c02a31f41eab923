package com.ellelia.jtest.util;

/**
 * One frame of a Java stack trace as printed: <code>at a.b.Foo.bar(Foo.java:12)</code>.
 */
public class JavaStacktraceElement
{
  private final String _sClassName;
  private final String _sMethodName;
  private final String _sFileName;
  private final int _iLineNumber;

  /**
   * @param iLineNumber the line, or -1 when the frame names none ("Unknown Source", "Native Method")
   */
  public JavaStacktraceElement(String sClassName, String sMethodName, String sFileName, int iLineNumber)
  {
    _sClassName = sClassName;
    _sMethodName = sMethodName;
    _sFileName = sFileName;
    _iLineNumber = iLineNumber;
  }

  public String getClassName()
  {
    return _sClassName;
  }

  public String getMethodName()
  {
    return _sMethodName;
  }

  /**
   * @return the file name, or null when the frame names none
   */
  public String getFileName()
  {
    return _sFileName;
  }

  public int getLineNumber()
  {
    return _iLineNumber;
  }

  @Override
  public String toString()
  {
    return _sClassName + '.' + _sMethodName + '(' + (_sFileName == null ? "Unknown Source" : _sFileName) //$NON-NLS-1$
      + (_iLineNumber >= 0 ? ":" + _iLineNumber : "") + ')'; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
