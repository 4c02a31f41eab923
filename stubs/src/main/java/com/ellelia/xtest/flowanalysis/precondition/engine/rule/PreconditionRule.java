/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.precondition.engine.rule;

import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.precondition.engine.rule.settings.IPreconditionSettings;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The rule of the precondition mode. This stand-in has no precondition engine (and its reader
 * gives no input, so the rule is never made): asking it for an enforcer fails.
 */
public class PreconditionRule extends Rule {

  private final IPreconditionSettings _settings;

  public PreconditionRule( IPreconditionSettings settings ) {
    super( null, null );
    _settings = settings;
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    throw new UnsupportedOperationException( "no precondition engine in this stand-in" );
  }
}
