package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.standards.rules.framework.RuleSingleSetupProblem;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.xtest.common.nls.NLS;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the logic for checking whether resource or rule or plugin is
 * compatible, and will help report an error when compatibility issues exist.
 * <p>
 * NOTE: If you only need to check for compatibility, without doing any error
 * reporting, use {@link StandardsUtil}.
 */
public class CompatibilityChecker
{

  /**
   * Returns true only when the compilation unit is at Java 7 source level. Otherwise it stores one
   * setup problem naming sRejectRuleName under the rule's "ERRORS" attribute and returns false, so
   * callers should skip the rule on false.
   */
  public static boolean isJava7Compatible(Node rule, IXASTNode compilationUnit, String sRejectRuleName)
  {
    boolean bErrorFound = false;
    if(!StandardsUtil.isJava7SourceLevel(compilationUnit))
    {
      bErrorFound = true;
      int javaSourceLevel = StandardsUtil.getJavaSourceLevelMinor(compilationUnit);
      String error = 
        NLS.getFormatted(com.ellelia.jtest.standards.rules.Messages.JavaCodingStandardsProjectChecker_Run_Java7_On_Incorrect_Java_Rule, new Object[] { 
            StandardsUtil.removeBeginningOfJspProjectName(compilationUnit.getJavaProject()
                                                                         .getName()),
            getJavaVersion(javaSourceLevel) });
      RuleSingleSetupProblem setupProblem = new RuleSingleSetupProblem("IncompatibleSourceLevel", //$NON-NLS-1$
                                                                       error, 
                                                                       0);
      setupProblem.addError(sRejectRuleName);
      List<IJtestError> errors = new ArrayList<IJtestError>();
      errors.add(setupProblem);
      // This replaces any list already stored under "ERRORS" rather than adding to it.
      rule.setAttribute("ERRORS", errors); //$NON-NLS-1$
    }
    return !bErrorFound;
  }

  /*
   * Converts Java minor version to the Java version.
   * @param javaVersion minor version of Java (4 translates into 1.4, 6 translates into 6)
   * @return Java version
   */
  private static String getJavaVersion(int javaVersion)
  {
    // Minor versions below 5 use the "1.x" form and later ones the bare number: 4 gives "1.4", 5
    // gives "5", 8 gives "8".
    return (javaVersion < 5) ? ("1." + javaVersion) : //$NON-NLS-1$
                               String.valueOf(javaVersion);
  }


}
