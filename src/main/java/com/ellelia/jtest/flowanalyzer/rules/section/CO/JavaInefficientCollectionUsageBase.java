/*
 * Shared base for the collection usage rule. It passes the analyzer id and rule description up to
 * Rule and supplies the inefficient map usage value message as the text for tracked variables.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.CO;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.rules.Messages;

/**
 * Contains definitions and fragments common for similar rules.
 */
public abstract class JavaInefficientCollectionUsageBase extends Rule {
  protected JavaInefficientCollectionUsageBase( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  public String getTrackedVariablesMessage() {
    return Messages.InefficientMapUsage_VALUE;
  }
}
