/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: fragment-based Java rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.lang.java.rules.deprecated;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.util.UAffectedElement;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;

/**
 * A fragment of a fragment-based rule that changes what the rule follows once a call it matches
 * has returned. What is followed is kept in tracked-set packs: the object a value was taken from
 * (ORIGIN) and the places holding values taken from it, directly or step by step (TRACKED).
 */
public abstract class StateManagingRuleFragment {

  static final String ORIGIN = "origin"; //$NON-NLS-1$
  static final String TRACKED = "tracked"; //$NON-NLS-1$

  private final String _sName;
  @SuppressWarnings( "rawtypes" )
  private final IMethodCallMatcher _matcher;

  @SuppressWarnings( "rawtypes" )
  protected StateManagingRuleFragment( String sName, IMethodCallMatcher matcher ) {
    _sName = sName;
    _matcher = matcher;
  }

  public boolean match( IMethodCall call, RuleState state ) {
    return match( _matcher, call, state );
  }

  /**
   * Whether the matcher matches the call: by the method it calls, or by that method as the type of
   * the call's target object declares it (the graph may bind a call to a supertype's declaration,
   * as the iterator() of a for-each loop to Iterable's).
   */
  @SuppressWarnings( "rawtypes" )
  static boolean match( IMethodCallMatcher matcher, IMethodCall call, RuleState state ) {
    if( matcher.match( call, null, state.getSimulationState() ) ) {
      return true;
    }
    IModelMethod method = call.getTargetMethod();
    IModelGeneralType targetType = call.getTargetObject() == null ? null : call.getTargetObject().getType();
    IModelType receiver = targetType == null ? null : targetType.getSimpleType();
    if( method == null || receiver == null || method.getSignature() == null ) {
      return false;
    }
    IModelMethod declared = receiver.getMethod( method.getName(), method.getSignature() );
    return declared != null && declared != method && matcher.match( call, declared, state.getSimulationState() );
  }

  /**
   * The change of the followed values after the matched call has returned.
   */
  protected abstract void manageState( IMethodCall call, RuleState state );

  /**
   * The region of the value of a call's place, or null (no place).
   */
  static Region getRegion( ISimpleExpression place, RuleState state ) {
    return place == null ? null : UAffectedElement.getRegion( place, state );
  }

  @Override
  public String toString() {
    return _sName;
  }
}
