package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.Messages;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.AbstractBoundsCheckingRule;
import com.ellelia.xtest.flowanalysis.checker.rule.ExtendableArrayIndexOutOfBoundsRule;
import com.ellelia.xtest.flowanalysis.rules.backward.array.presentation.MessageDumpingContext;
import com.ellelia.xtest.flowanalysis.rules.util.IntegerInterval;

/**
 * Abstract rule for class hierarchy of java rules concerning array indexes.
 */
public abstract class JavaExtendableArrayIndexOutOfBoundsRule extends ExtendableArrayIndexOutOfBoundsRule {

  /**
   * Creates a new extendable array index rule.
   *
   * @param sAnalyzerId id of analyzer to which this rule belongs.
   * @param ruleDescription configuration-related data.
   */
  JavaExtendableArrayIndexOutOfBoundsRule(String sAnalyzerId, IRuleDescription ruleDescription,
      AbstractBoundsCheckingRule.IExtensionStrategy eStrategy, MessageDumpingContext dumpingContext,
      IntegerInterval allowedIndexesInterval) {
    // The constructor is package-private, so only rules in this package can extend this class. All
    // five arguments go to the superclass unchanged.
    super(sAnalyzerId, ruleDescription, eStrategy, dumpingContext, allowedIndexesInterval);
  }

  /**
   * Gets the message reported for an unvalidated input index.
   */
  @Override
  public String getUnvalidatedInputIndexMessage() {
    // Every subclass reports unvalidated input indexes with this same message constant, whatever
    // strategy, dumping context or interval it passes.
    return Messages.ARRAY_INDEX_OUT_OF_BOUNDS_RULE_UNVALIDATED_INPUT_INDEX;
  }
}
