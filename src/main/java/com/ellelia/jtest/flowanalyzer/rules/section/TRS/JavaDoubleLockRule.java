/*
 * Exposes the inherited double-lock rule as a final class whose only constructor passes the
 * analyzer id and rule description straight to the superclass.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.TRS;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.DoubleLockRule;

public final class JavaDoubleLockRule extends DoubleLockRule {

  public JavaDoubleLockRule(String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

}
