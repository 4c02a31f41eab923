package com.ellelia.jtest.common.unittests;

import java.util.regex.Pattern;

/**
 * How a test is named in test reports and runtime test data, told apart by the text that follows
 * the test method's name. Java method names hold no brackets or parentheses, so that text is
 * never part of the method name.
 * <ul>
 * <li>COMMON: the plain method name, "testAdd".</li>
 * <li>JUNIT5: the name with its parameter list, "testAdd()".</li>
 * <li>PARAMETERIZED: one case of a parameterized test, "testAdd[0]" or "testAdd[a=1]".</li>
 * <li>JUNIT5_PARAMETERIZED: one invocation of a parameterized, repeated or dynamic test with its
 * parameter list, "testAdd(int)[1]", "repeated()[2]" or "testAdd(1, 2) [0]".</li>
 * </ul>
 */
public enum ETestType
{
  COMMON(false, new String[0]),
  JUNIT5(false, new String[] { "\\([^()\\[\\]]*\\)$" }), //$NON-NLS-1$
  PARAMETERIZED(true, new String[] { "\\[.*\\]$" }), //$NON-NLS-1$
  JUNIT5_PARAMETERIZED(true, new String[] { "\\(.*?\\)\\s*\\[.*\\]$" }); //$NON-NLS-1$

  private static final Pattern _SIGNATURE_BEFORE_INDEX = Pattern.compile("\\(.*?\\)\\s*(?=\\[)"); //$NON-NLS-1$
  private static final Pattern _TRAILING_SIGNATURE = Pattern.compile("\\([^()\\[\\]]*\\)$"); //$NON-NLS-1$

  private final boolean _bParametrized;
  private final String[] _asPostfixes;

  private ETestType(boolean bParametrized, String[] asPostfixes)
  {
    _bParametrized = bParametrized;
    _asPostfixes = asPostfixes;
  }

  public boolean isParametrizedTest()
  {
    return _bParametrized;
  }

  /**
   * @return the regular expressions of the text that follows the method name in the test names
   *         that build systems write into their reports
   */
  public String[] getTestMethodPostfixesForBuildSystems()
  {
    return _asPostfixes.clone();
  }

  /**
   * @return the regular expressions of the text that follows the method name in the test names
   *         recorded with runtime coverage; the coverage agent names tests as the test frameworks
   *         report them, so these are the report forms
   */
  public String[] getTestMethodPostfixesForRuntimeCoverage()
  {
    return _asPostfixes.clone();
  }

  /**
   * Gives the name that results are reported under: the parameter list is dropped, the case index
   * of a parameterized test is kept. "testAdd()" gives "testAdd", "testAdd(int)[1]" gives
   * "testAdd[1]"; other names are kept.
   */
  public String fixName(String sName)
  {
    if (sName == null) {
      return null;
    }
    switch (this) {
      case JUNIT5:
        return _TRAILING_SIGNATURE.matcher(sName).replaceFirst(""); //$NON-NLS-1$
      case JUNIT5_PARAMETERIZED:
        return _SIGNATURE_BEFORE_INDEX.matcher(sName).replaceFirst(""); //$NON-NLS-1$
      default:
        return sName;
    }
  }
}
