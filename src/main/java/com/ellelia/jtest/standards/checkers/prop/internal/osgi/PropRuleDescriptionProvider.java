package com.ellelia.jtest.standards.checkers.prop.internal.osgi;

import com.ellelia.jtest.standards.checkers.prop.IPropAnalyzerConsts;
import com.ellelia.jtest.standards.api.providers.BuiltinRuleDescriptionProvider;

/**
 * Supplies the descriptions of the built-in properties and manifest rules (rules.xml beside this class) to the rules service.
 */
public class PropRuleDescriptionProvider extends BuiltinRuleDescriptionProvider {

  public PropRuleDescriptionProvider() {
    super( IPropAnalyzerConsts.ANALYZER_ID, PropRuleDescriptionProvider.class.getResource( "rules.xml" ) ); //$NON-NLS-1$
  }
}
