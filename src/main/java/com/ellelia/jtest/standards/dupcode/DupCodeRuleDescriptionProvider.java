package com.ellelia.jtest.standards.dupcode;

import com.ellelia.jtest.standards.api.providers.BuiltinRuleDescriptionProvider;

/**
 * Supplies the descriptions of the duplicate-code rules (dcrules.xml beside this class) to the rules service.
 */
public class DupCodeRuleDescriptionProvider extends BuiltinRuleDescriptionProvider {

  public DupCodeRuleDescriptionProvider() {
    super( JtestDupCodeService.DUPCODE_ANALYZER_ID, DupCodeRuleDescriptionProvider.class.getResource( "dcrules.xml" ) ); //$NON-NLS-1$
  }
}
