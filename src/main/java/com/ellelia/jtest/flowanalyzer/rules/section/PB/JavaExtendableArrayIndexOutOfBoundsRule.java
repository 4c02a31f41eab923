/*
 * Adds the Java message for unvalidated input indexes to the generic extendable array-bounds rule.
 * Every constructor argument is passed unchanged to the parent.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.jtest.flowanalyzer.rules.Messages;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.ExtendableArrayIndexOutOfBoundsRule;
import com.ellelia.xtest.flowanalysis.rules.backward.array.IBoundsCheckingRuleExtension;
import com.ellelia.xtest.flowanalysis.rules.backward.array.presentation.MessageDumpingContext;
import com.ellelia.xtest.flowanalysis.rules.util.IntegerInterval;

public abstract class JavaExtendableArrayIndexOutOfBoundsRule extends ExtendableArrayIndexOutOfBoundsRule {

  /**
   * Package-private, so only classes in this package can call it. ArrayUnvalidatedInputIndexRule
   * passes a null extension here when it finds no factory.
   */
  JavaExtendableArrayIndexOutOfBoundsRule( final String sAnalyzerId, 
                                           final IRuleDescription ruleDescription, 
                                           final IBoundsCheckingRuleExtension extension,
                                           final MessageDumpingContext dumpingContext, 
                                           final IntegerInterval initialAllowedIndexesInterval ) {
    super( sAnalyzerId, ruleDescription, extension, dumpingContext, initialAllowedIndexesInterval );
  }

  public String getUnvalidatedInputIndexMessage() {
    return Messages.ARRAY_INDEX_OUT_OF_BOUNDS_RULE_UNVALIDATED_INPUT_INDEX;
  }
}
