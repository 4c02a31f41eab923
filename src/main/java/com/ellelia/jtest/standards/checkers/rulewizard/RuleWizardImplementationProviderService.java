/*
 * Turns a rule description into a RuleWizardSimpleImplementation for the Rule Wizard analyzer. The
 * result records the rule's own id, the id of the rule it derives from, and flags that tell a
 * mapped rule from a cloned one.
 */
package com.ellelia.jtest.standards.checkers.rulewizard;

import com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.xtest.configuration.api.rules.IClonedRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IMappedRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/**
 * RuleWizard Implementation Provider.
 */
public class RuleWizardImplementationProviderService implements IRuleImplementationProviderService {

  /** 
   * {@inheritDoc}
   */
  public String getAnalyzerId() {
    return IRuleWizardAnalyzerConsts.ANALYZER_ID;
  }

  /** 
   * {@inheritDoc}
   */
  public IRuleImplementation getImplementation( IRuleDescription ruleDescription ) {
    // Mapped is tested before cloned, so a description that is both is treated as mapped. For
    // example, a mapped rule "X" over "A" gives id "X", original id "A", modified true and clone
    // false.
    if (ruleDescription instanceof IMappedRuleDescription) {
      return new RuleWizardSimpleImplementation( ruleDescription.getRuleId(), ((IMappedRuleDescription) ruleDescription).getOriginal().getRuleId(), true, false );
    }
    else if( ruleDescription instanceof IClonedRuleDescription ) {
      return new RuleWizardSimpleImplementation( ruleDescription.getRuleId(), ((IClonedRuleDescription) ruleDescription).getOriginal().getRuleId(), false, true );
    }
    else {
      // A plain description uses its own id as the original id and clears both flags.
      return new RuleWizardSimpleImplementation( ruleDescription.getRuleId(), ruleDescription.getRuleId(), false, false );
    }
  }

}
