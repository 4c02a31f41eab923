/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.matchers;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;

/**
 * Matches a call by its target method through a method matcher.
 */
public class MethodCallMatcher<D> implements IMethodCallMatcher<D> {

  private final AbstractMethodMatcher<D> _methodMatcher;

  public MethodCallMatcher( AbstractMethodMatcher<D> methodMatcher ) {
    _methodMatcher = methodMatcher;
  }

  @Override
  public D getAssociatedObject( IMethodCall call, IModelMethod target, PathSimulationState state ) {
    if( _methodMatcher == null ) {
      return null;
    }
    return _methodMatcher.getAssociatedObject( target != null ? target : call.getTargetMethod() );
  }

  @Override
  public boolean match( IMethodCall call, IModelMethod target, PathSimulationState state ) {
    return getAssociatedObject( call, target, state ) != null;
  }
}
