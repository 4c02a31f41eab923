/*
 * Ties the inherited Java rule implementation lookup to this analyzer by reporting the same id the
 * analyzer info uses.
 */
package com.ellelia.jtest.standards.checkers.java.internal.osgi;

import com.ellelia.jtest.standards.checkers.java.IJavaAnalyzerConsts;
import com.ellelia.jtest.standards.rules.AbstractJavaImplementationProvider;

public class JavaRuleImplementationProvider extends AbstractJavaImplementationProvider {

  @Override
  public String getAnalyzerId() {
    return IJavaAnalyzerConsts.ANALYZER_ID;
  }
}
