/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.matchers;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.language.api.IModelMethod;

/**
 * Matches calls (by their target method) and gives the object associated with a matched call.
 */
public interface IMethodCallMatcher<D> {

  @SuppressWarnings( "rawtypes" )
  IMethodCallMatcher FALSE_MATCHER = new IMethodCallMatcher() {
    @Override
    public Object getAssociatedObject( IMethodCall call, IModelMethod target, PathSimulationState state ) {
      return null;
    }

    @Override
    public boolean match( IMethodCall call, IModelMethod target, PathSimulationState state ) {
      return false;
    }
  };

  /**
   * The associated object of the call, or null when it does not match.
   */
  D getAssociatedObject( IMethodCall call, IModelMethod target, PathSimulationState state );

  boolean match( IMethodCall call, IModelMethod target, PathSimulationState state );

  /**
   * Whether the call matches, whatever the state of the path.
   */
  default boolean match( IMethodCall call, IModelMethod target ) {
    return match( call, target, null );
  }
}
