package com.ellelia.jtest.common.unittests;

import com.ellelia.jtest.common.api.IMethodChecker;
import com.ellelia.jtest.controller.api.analyzers.IIDCreatorService;

import java.util.function.Function;

/**
 * Takes the test method name out of reported test names.
 */
public class TestNameExtractor
{
  public TestNameExtractor()
  {
  }

  /**
   * Gives the method name in front of the parameter list or case index: "testAdd(int)[1]",
   * "testAdd[0]" and "testAdd()" all give "testAdd". A name that does not start with a method name
   * (a custom display name such as "[1] 5") is returned as it is.
   */
  public static String extractMethodName(String sName)
  {
    if (sName == null) {
      return null;
    }
    int iEnd = sName.length();
    int iParen = sName.indexOf('(');
    int iBracket = sName.indexOf('[');
    if (iParen >= 0) {
      iEnd = iParen;
    }
    if (iBracket >= 0 && iBracket < iEnd) {
      iEnd = iBracket;
    }
    String sMethodName = sName.substring(0, iEnd).trim();
    return sMethodName.isEmpty() ? sName : sMethodName;
  }

  /**
   * Classifies the test and gives the name its results are kept under: for a parameterized test
   * the method name shared by all its cases, for any other test its reported name with the
   * parameter list dropped.
   */
  public IIDCreatorService.TestType extractMethodNameForParameterizedTest(IMethodChecker methodChecker, String sClassName,
                                                                          String sTestName,
                                                                          Function<ETestType, String[]> postfixesProvider)
  {
    ETestType type = TestMethodClassifier.getTestMethodType(sTestName, sClassName, methodChecker, postfixesProvider);
    if (type.isParametrizedTest()) {
      String sBaseName = TestMethodClassifier.getBaseName(sTestName, postfixesProvider.apply(type));
      return new IIDCreatorService.TestType(IIDCreatorService.ETestType.PARAMETERIZED, sBaseName);
    }
    return new IIDCreatorService.TestType(IIDCreatorService.ETestType.COMMON, type.fixName(sTestName));
  }
}
