package com.ellelia.jtest.standards.checkers.java.internal.osgi;

import com.ellelia.jtest.standards.checkers.java.IJavaAnalyzerConsts;
import com.ellelia.jtest.standards.api.providers.BuiltinRuleDescriptionProvider;

/**
 * Supplies the descriptions of the built-in Java rules (rules.xml beside this class) to the rules service.
 */
public class JavaRuleDescriptionProvider extends BuiltinRuleDescriptionProvider {

  public JavaRuleDescriptionProvider() {
    super( IJavaAnalyzerConsts.ANALYZER_ID, JavaRuleDescriptionProvider.class.getResource( "rules.xml" ) ); //$NON-NLS-1$
  }
}
