package com.ellelia.jtest.common.unittests;

import com.ellelia.jtest.common.api.IMethodChecker;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells the {@link ETestType} of a test from its reported name.
 */
public final class TestMethodClassifier
{
  /** The types with a postfix, most specific first. */
  private static final ETestType[] _TYPES_WITH_POSTFIX = { ETestType.JUNIT5_PARAMETERIZED, ETestType.PARAMETERIZED, ETestType.JUNIT5 };

  private TestMethodClassifier()
  {
  }

  /**
   * A name that is a method of the class is COMMON. Otherwise the first type whose postfix ends the
   * name, after a valid method name, is taken; a name that fits none (for example a custom display
   * name) is COMMON.
   *
   * @param sName the reported test name
   * @param sClassName the test class
   * @param methodChecker answers whether the class has a method of that name; may be null
   * @param postfixesProvider gives the postfix expressions of a type (for reports or for runtime
   *          data)
   */
  public static ETestType getTestMethodType(String sName, String sClassName, IMethodChecker methodChecker,
                                            Function<ETestType, String[]> postfixesProvider)
  {
    if (sName == null) {
      return ETestType.COMMON;
    }
    if (methodChecker != null && methodChecker.isMethodExistsInTestCaseClass(sClassName, sName)) {
      return ETestType.COMMON;
    }
    for (ETestType type : _TYPES_WITH_POSTFIX) {
      if (getBaseName(sName, postfixesProvider.apply(type)) != null) {
        return type;
      }
    }
    return ETestType.COMMON;
  }

  /**
   * @return the method name in front of the first postfix that ends the name, or null when no
   *         postfix ends it after a valid method name
   */
  static String getBaseName(String sName, String[] asPostfixes)
  {
    if (asPostfixes == null) {
      return null;
    }
    for (String sPostfix : asPostfixes) {
      Matcher matcher = Pattern.compile("^(.+?)" + sPostfix).matcher(sName); //$NON-NLS-1$
      if (matcher.find() && isJavaIdentifier(matcher.group(1))) {
        return matcher.group(1);
      }
    }
    return null;
  }

  private static boolean isJavaIdentifier(String sName)
  {
    if (sName.isEmpty() || !Character.isJavaIdentifierStart(sName.charAt(0))) {
      return false;
    }
    for (int i = 1; i < sName.length(); i++) {
      if (!Character.isJavaIdentifierPart(sName.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}
