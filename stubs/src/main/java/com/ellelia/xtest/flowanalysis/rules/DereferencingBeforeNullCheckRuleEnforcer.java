/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: null-pointer rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.common.clone.IDeepCloneable;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.ISimpleAssignment;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.rules.presentation.UExpressionDumper;
import com.ellelia.xtest.flowanalysis.rules.util.INullReferenceHelper;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The enforcer of the rule on values dereferenced before they are checked for null. PLAIN
 * STAND-IN of the engine's rule: it walks every path of each method, notes each value that is
 * dereferenced (the target of a call), and reports a later comparison of that same value with
 * the language's null (what the null helper's isNull accepts), with the path from the
 * dereference. Each value is reported once on a path. The visibility threshold is not applied:
 * every method is checked.
 */
public abstract class DereferencingBeforeNullCheckRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  private final INullReferenceHelper _nullHelper;

  protected DereferencingBeforeNullCheckRuleEnforcer( UnreachableCodeRuleEnforcer.Parameters parameters, ParameterizableMap params,
                                                      INullReferenceHelper nullHelper ) {
    super( params, null );
    _nullHelper = nullHelper;
  }

  @Override
  protected RuleState createRuleState( FlowPath startingPath, ITrackedSetFactory trackedSetFactory ) {
    return new DereferencesState( startingPath, trackedSetFactory );
  }

  @Override
  protected ViolationDetector createViolationDetector( RuleState state ) {
    return new TraverseAllPathsBeginWithMethodLeaderViolationDetector( this, state ) {

      private DereferencesState state() {
        return (DereferencesState)getState();
      }

      private Value valueOf( ISimpleExpression expression ) {
        return USimulationStateReading.getValue( getPath().getSimulationState(), expression );
      }

      @Override
      public boolean preSimulation( IPathElement element ) {
        if( element instanceof MethodEntering && ( (MethodEntering)element ).getMethodCall().getTargetObject() instanceof ISimpleExpression ) {
          Value target = valueOf( (ISimpleExpression)( (MethodEntering)element ).getMethodCall().getTargetObject() );
          if( target != null && !state()._dereferenced.containsKey( target ) ) {
            state()._dereferenced.put( target, Integer.valueOf( getPath().getSize() - 1 ) );
          }
        }
        return true;
      }

      @Override
      public void postSimulation( IPathElement element ) {
        if( !( element instanceof ISimpleAssignment )
            || !( ( (ISimpleAssignment)element ).getDefiningExpression() instanceof BinaryOperatorExpression ) ) {
          return;
        }
        BinaryOperatorExpression comparison = (BinaryOperatorExpression)( (ISimpleAssignment)element ).getDefiningExpression();
        ISimpleExpression[] operands = comparison.getValues();
        if( ( comparison.getBinaryOperator() != BinaryOperator.EQUAL && comparison.getBinaryOperator() != BinaryOperator.NOT_EQUAL )
            || operands.length != 2 ) {
          return;
        }
        for( int i = 0; i < 2; i++ ) {
          if( operands[1 - i] instanceof Value && _nullHelper.isNull( (Value)operands[1 - i] ) ) {
            Value checked = valueOf( operands[i] );
            Integer dereference = checked == null ? null : state()._dereferenced.remove( checked );
            if( dereference != null ) {
              violateAndContinueFlow( UFormat.format( Messages.DEREF_MESSAGE, UExpressionDumper.getPresentationForExpression( getPath(), operands[i] ) ),
                                      dereference.intValue() );
            }
          }
        }
      }
    };
  }

  /**
   * The values dereferenced on a path, with the path element of their first dereference.
   */
  private final class DereferencesState extends RuleState {

    private Map<Value, Integer> _dereferenced = new IdentityHashMap<Value, Integer>();

    DereferencesState( FlowPath path, ITrackedSetFactory trackedSetFactory ) {
      super( DereferencingBeforeNullCheckRuleEnforcer.this, path, trackedSetFactory );
    }

    @Override
    @SuppressWarnings( "rawtypes" )
    public IDeepCloneable deepClone( IdentityHashMap clones ) throws CloneNotSupportedException {
      DereferencesState clone = (DereferencesState)super.deepClone( clones );
      clone._dereferenced = new IdentityHashMap<Value, Integer>( _dereferenced );
      return clone;
    }
  }
}
