/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;

/**
 * A condition on the value given to a place (for example a parameter that must be true).
 */
public interface ILValueConstraint {

  /**
   * Whether the value breaks the condition; a value not known from the code does not.
   */
  boolean isBrokenBy( Value value );
}
