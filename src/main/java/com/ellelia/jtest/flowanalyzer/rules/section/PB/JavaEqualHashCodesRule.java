/*
 * Gives the shared equal-hash-codes check the Java names of the two methods it looks at.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.AbstractEqualHashCodesRule;

public class JavaEqualHashCodesRule extends AbstractEqualHashCodesRule {

  /**
   * The flag is passed straight to the base class; the two subclasses here each fix it to one
   * value.
   */
  public JavaEqualHashCodesRule( String sAnalyzerId, IRuleDescription ruleDescription, boolean shouldHashCodesBeDifferent ) {
    super( sAnalyzerId, ruleDescription, shouldHashCodesBeDifferent );
  }

  @Override
  public String getEqualsMethodName() {
    return "equals";
  }

  @Override
  public String getHashCodeMethodName() {
    return "hashCode";
  }

}
