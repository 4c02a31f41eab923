/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.util;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.language.api.models.IMethodDescriptor;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The places of a call that a model entry concerns: the target object ("this"), the result place
 * ("return") and the parameters by number.
 */
public final class UAffectedElement {

  private UAffectedElement() {
  }

  /**
   * The concerned places of the call (none when the descriptor is null, no match).
   */
  public static List<ISimpleExpression> getAffectedElements( ModelMethodDescriptor descriptor, IMethodCall call, RuleState state ) {
    return getAffectedElements( descriptor, call, true, true, true, state );
  }

  /**
   * The concerned places of the call among those asked: its result, its target object, its
   * parameters.
   */
  public static List<ISimpleExpression> getAffectedElements( ModelMethodDescriptor descriptor, IMethodCall call, boolean bReturned,
                                                             boolean bThis, boolean bParameters, RuleState state ) {
    List<ISimpleExpression> result = new ArrayList<ISimpleExpression>();
    if( descriptor == null || call == null ) {
      return result;
    }
    if( bReturned && descriptor.affectsReturn() && call.getDefinedVariable() != null ) {
      result.add( call.getDefinedVariable() );
    }
    if( bThis && descriptor.affectsThis() && call.getTargetObject() != null ) {
      result.add( call.getTargetObject() );
    }
    if( bParameters ) {
      ISimpleExpression[] parameters = call.getParameters();
      for( int i = 0; i < parameters.length; i++ ) {
        if( parameters[i] != null && descriptor.affectsParameter( i ) ) {
          result.add( parameters[i] );
        }
      }
    }
    return result;
  }

  /**
   * When the matcher matches the call, the listener's action on each concerned place of the call
   * (with the region of its value).
   */
  public static void invokeActionOnAffectedElement( IMethodCallMatcher<ModelMethodDescriptor> matcher, IMethodCall call, RuleState state,
                                                    AbstractAffectedElementListener listener ) {
    ModelMethodDescriptor descriptor = matcher.getAssociatedObject( call, null, state.getSimulationState() );
    for( ISimpleExpression element : getAffectedElements( descriptor, call, state ) ) {
      if( element instanceof ILValue ) {
        listener.performAction( (ILValue)element, getRegion( element, state ) );
      }
    }
  }

  /**
   * The first concerned place of the call, or null.
   */
  public static ISimpleExpression getSingleAffectedElement( IMethodDescriptor descriptor, IMethodCall call, RuleState state ) {
    List<ISimpleExpression> elements = descriptor instanceof ModelMethodDescriptor
        ? getAffectedElements( (ModelMethodDescriptor)descriptor, call, state ) : new ArrayList<ISimpleExpression>();
    return elements.isEmpty() ? null : elements.get( 0 );
  }

  /**
   * The region of a place on the state's path, or null for an expression that is not a place.
   */
  public static Region getRegion( ISimpleExpression expression, RuleState state ) {
    return expression instanceof ILValue ? USimulationStateReading.getRegion( state.getSimulationState(), (ILValue)expression ) : null;
  }

  /**
   * The regions of the places of the call that the model entry concerns (none when the descriptor
   * is null), each once.
   */
  public static List<Region> getAffectedElementsRegions( ModelMethodDescriptor descriptor, IMethodCall call, RuleState state ) {
    return new ArrayList<Region>( getRegions( getAffectedElements( descriptor, call, state ), state ) );
  }

  /**
   * The regions of the places among the expressions, each once, in their order.
   */
  public static Set<Region> getRegions( List<ISimpleExpression> expressions, RuleState state ) {
    Set<Region> regions = new LinkedHashSet<Region>();
    for( ISimpleExpression expression : expressions ) {
      Region region = getRegion( expression, state );
      if( region != null ) {
        regions.add( region );
      }
    }
    return regions;
  }
}
