/*
 * Array-index rule that adds no behaviour of its own, only fixed arguments handed to its base
 * rule.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.backward.array.EmptyBoundsCheckingExtension;
import com.ellelia.xtest.flowanalysis.rules.backward.array.presentation.IndexDumpingContext;
import com.ellelia.xtest.flowanalysis.rules.util.UIntegerInterval;

/** 
 * Reports every operation on array element which might be out of bounds.
 */
public final class ArrayIndexOutOfBoundsRule extends JavaExtendableArrayIndexOutOfBoundsRule {
  /**
   * Passes the shared EmptyBoundsCheckingExtension and IndexDumpingContext instances, plus
   * UIntegerInterval.ZERO_INFINITY_INTERVAL, to the base constructor.
   */
  public ArrayIndexOutOfBoundsRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription, EmptyBoundsCheckingExtension.INSTANCE, IndexDumpingContext.INSTANCE, UIntegerInterval.ZERO_INFINITY_INTERVAL );
  }
}
