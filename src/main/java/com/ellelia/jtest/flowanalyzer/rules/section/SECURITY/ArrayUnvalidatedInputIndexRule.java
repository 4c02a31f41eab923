package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.backward.array.presentation.TaintedIndexDumpingContext;
import com.ellelia.xtest.flowanalysis.rules.util.UIntegerInterval;

/**
 * Rule reports on situations, where indexes of arrays are not validated before use.
 * <p/>
 * Java chapter.
 */
public final class ArrayUnvalidatedInputIndexRule extends JavaExtendableArrayIndexOutOfBoundsRule {

  /**
   * constructs a new rule
   * @param sAnalyzerId id of the analyzer that this rule broadcasts messages under
   * @param ruleDescription configuration-related information on this rule.
   */
  public ArrayUnvalidatedInputIndexRule(String sAnalyzerId, IRuleDescription ruleDescription) {
    // The class is final and fixes every collaborator here. It differs from sibling rules only in
    // the non-numeric security extension strategy, the tainted-index dumping context and the
    // allowed index interval.
    super(sAnalyzerId, ruleDescription,
        new JavaNonNumericSecurityGetExtensionStrategy(sAnalyzerId),
        TaintedIndexDumpingContext.INSTANCE, UIntegerInterval.ZERO_INFINITY_INTERVAL);
  }
}
