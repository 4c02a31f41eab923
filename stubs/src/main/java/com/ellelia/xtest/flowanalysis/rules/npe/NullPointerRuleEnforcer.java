/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: null-pointer rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.npe;

import com.ellelia.xtest.common.clone.IDeepCloneable;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.SymbolicValue;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.cfg.element.Assert;
import com.ellelia.xtest.flowanalysis.cfg.element.BranchStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.ISimpleAssignment;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.InstanceofOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.presentation.UExpressionDumper;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The enforcer of the null-pointer rules. PLAIN STAND-IN of the engine's null analysis: it walks
 * every path of each method and follows, on each path, the values that the language's hooks say
 * may be null: an assigned expression that isNull accepts, the result of a call of a null returner
 * (the parameters manager's matcher), and a value checked for null (compared with null, tested by
 * instanceof, or given to one of the rule's null-checking methods) on the branch where it may be
 * null, when canNullCheckCanBeSourceOfNull accepts the check; on the other branch it is not null.
 * Such a value is reported where it is dereferenced (the target of a call, when
 * shouldReportOnDereference) and where it is passed to a method that does not accept null (the
 * manager's null-not-acceptors), and where an assertion says it is not null (when
 * shouldReportOnNotNullAssertions). No models of parameters that may be null are read (the
 * language's switch for dereferences of such parameters is not asked). The engine's values of
 * conditions, fields and called methods' bodies are not rebuilt: a path that the engine would find
 * infeasible is walked too.
 */
public class NullPointerRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  private final NullPointerRuleParametersManager _paramManager;
  private final AbstractMethodMatcher<ModelMethodDescriptor> _nullReturners;
  private final AbstractMethodMatcher<ModelMethodDescriptor> _nullNotAcceptors;

  public NullPointerRuleEnforcer( NullPointerRuleParametersManager paramManager, IRuleDescriptor descriptor ) {
    super( paramManager._parameterizableMap, descriptor );
    _paramManager = paramManager;
    _nullReturners = paramManager.createNullReturnersMatcher();
    _nullNotAcceptors = paramManager.createNullNotAcceptors();
  }

  /**
   * Whether a value that may be null is reported where it is dereferenced.
   */
  protected boolean shouldReportOnDereference() {
    return true;
  }

  /**
   * Whether a value that may be null is reported where an assertion says it is not null.
   */
  protected boolean shouldReportOnNotNullAssertions() {
    return false;
  }

  /**
   * Whether a null check (the element that computes it: a comparison with null, or an instanceof
   * test) makes the checked value null on the branch where the check says so.
   */
  protected boolean canNullCheckCanBeSourceOfNull( IPathElement element ) {
    return true;
  }

  /**
   * Whether the expression is the null value of the language.
   */
  protected boolean isNull( IExpression expression ) {
    return expression instanceof Value && ( (Value)expression ).mayRepresentNull();
  }

  /**
   * Whether the element assigns the result of an instanceof test.
   */
  protected boolean isAssignmentInstanceOfExpression( IPathElement element ) {
    IControlFlowElement cfgElement = element.getCfgElement();
    return cfgElement instanceof ISimpleAssignment
           && ( (ISimpleAssignment)cfgElement ).getDefiningExpression() instanceof InstanceofOperatorExpression;
  }

  @Override
  protected RuleState createRuleState( FlowPath startingPath, ITrackedSetFactory trackedSetFactory ) {
    return new NullValuesState( startingPath, trackedSetFactory );
  }

  @Override
  protected ViolationDetector createViolationDetector( RuleState state ) {
    return new NullValuesDetector( state );
  }

  /**
   * A null check of a place: the element that computes it, and whether its result true means that
   * the place is null.
   */
  private static final class NullCheck {

    private final ILValue _place;
    private final boolean _bEqual;
    private final IPathElement _element;

    NullCheck( ILValue place, boolean bEqual, IPathElement element ) {
      _place = place;
      _bEqual = bEqual;
      _element = element;
    }
  }

  /**
   * The values of a path that may be null (with the path element where each became so), and the
   * comparisons with null whose results are held in places.
   */
  private final class NullValuesState extends RuleState {

    private Map<Value, Integer> _nullValues = new IdentityHashMap<Value, Integer>();
    private Map<ILValue, NullCheck> _nullChecks = new HashMap<ILValue, NullCheck>();

    NullValuesState( FlowPath path, ITrackedSetFactory trackedSetFactory ) {
      super( NullPointerRuleEnforcer.this, path, trackedSetFactory );
    }

    @Override
    @SuppressWarnings( "rawtypes" )
    public IDeepCloneable deepClone( IdentityHashMap clones ) throws CloneNotSupportedException {
      NullValuesState clone = (NullValuesState)super.deepClone( clones );
      clone._nullValues = new IdentityHashMap<Value, Integer>( _nullValues );
      clone._nullChecks = new HashMap<ILValue, NullCheck>( _nullChecks );
      return clone;
    }
  }

  private final class NullValuesDetector extends TraverseAllPathsBeginWithMethodLeaderViolationDetector {

    NullValuesDetector( RuleState state ) {
      super( NullPointerRuleEnforcer.this, state );
    }

    private NullValuesState state() {
      return (NullValuesState)getState();
    }

    private Value valueOf( ISimpleExpression expression ) {
      return USimulationStateReading.getValue( getPath().getSimulationState(), expression );
    }

    @Override
    public boolean preSimulation( IPathElement element ) {
      takeBranch( element );
      if( element instanceof Assert ) {
        ISimpleExpression condition = ( (Assert)element ).getCondition();
        NullCheck check = condition instanceof ILValue ? state()._nullChecks.get( condition ) : null;
        if( check != null && !check._bEqual ) {
          if( shouldReportOnNotNullAssertions() && report( check._place, Messages.NPE_ASSERTED, null ) ) {
            return false;
          }
          // past the assertion the value is not null
          state()._nullValues.remove( valueOf( check._place ) );
        }
      } else if( element instanceof MethodEntering ) {
        IMethodCall call = ( (MethodEntering)element ).getMethodCall();
        if( shouldReportOnDereference() && call.getTargetObject() instanceof ISimpleExpression ) {
          ISimpleExpression target = (ISimpleExpression)call.getTargetObject();
          if( report( target, Messages.NPE_DEREFERENCED, null ) ) {
            return false;
          }
        }
        ModelMethodDescriptor descriptor = _nullNotAcceptors.getAssociatedObject( call.getTargetMethod() );
        ISimpleExpression[] parameters = call.getParameters();
        for( int i = 0; descriptor != null && parameters != null && i < parameters.length; i++ ) {
          if( descriptor.affectsParameter( i ) ) {
            if( report( parameters[i], Messages.NPE_NOT_ACCEPTED, call.getTargetMethod().getName() ) ) {
              return false;
            }
          }
        }
      }
      return true;
    }

    /**
     * The path goes on from a branch on a comparison with null: on the side where the compared
     * place equals null, its value may be null; on the other side it is not.
     */
    private void takeBranch( IPathElement element ) {
      IPathElement previous = getPath().getElementPointerFromEnd( 1 );
      if( !( previous instanceof BranchStatement ) ) {
        return;
      }
      BranchStatement branch = (BranchStatement)previous;
      NullCheck check = branch.getControlValue() instanceof ILValue ? state()._nullChecks.get( branch.getControlValue() ) : null;
      if( check == null || branch.getTrueSuccessor() == branch.getFalseSuccessor() ) {
        return;
      }
      boolean bTrue = element.getCfgElement() == branch.getTrueSuccessor();
      if( bTrue != check._bEqual ) {
        // on this side the value is not null
        state()._nullValues.remove( valueOf( check._place ) );
      } else if( canNullCheckCanBeSourceOfNull( check._element ) && !state()._nullValues.containsKey( valueOf( check._place ) ) ) {
        state()._nullValues.put( valueOf( check._place ), Integer.valueOf( getPath().getSize() - 2 ) );
      }
    }

    @Override
    public void postSimulation( IPathElement element ) {
      if( element instanceof MethodExit ) {
        MethodExit exit = (MethodExit)element;
        ILValue result = exit.getMethodCall().getDefinedVariable();
        if( result == null || exit.getThrownTypes().length > 0 ) {
          return;
        }
        state()._nullChecks.remove( result );
        if( _nullReturners.match( exit.getTargetMethod() ) ) {
          state()._nullValues.put( valueOf( result ), Integer.valueOf( getPath().getSize() - 1 ) );
        }
        Boolean bResultForNull = _paramManager.getResultForNullArgument( exit.getTargetMethod() );
        ISimpleExpression[] arguments = exit.getMethodCall().getParameters();
        if( bResultForNull != null && arguments != null && arguments.length > 0 && arguments[0] instanceof ILValue ) {
          // a null-checking method: its result says whether the argument is null
          state()._nullChecks.put( result, new NullCheck( (ILValue)arguments[0], bResultForNull.booleanValue(), element ) );
        }
      } else if( element instanceof ISimpleAssignment ) {
        ISimpleAssignment assignment = (ISimpleAssignment)element;
        IExpression expression = assignment.getDefiningExpression();
        ILValue place = assignment.getDefinedVariable();
        if( place == null ) {
          return;
        }
        state()._nullChecks.remove( place );
        if( isNull( expression ) ) {
          // each null put in a place is followed on its own (the language's null is one value)
          Value value = new SymbolicValue( String.valueOf( expression ) );
          getPath().getSimulationState().assign( place, value );
          state()._nullValues.put( value, Integer.valueOf( getPath().getSize() - 1 ) );
        } else if( expression instanceof BinaryOperatorExpression ) {
          noteNullCheck( place, (BinaryOperatorExpression)expression, element );
        } else if( expression instanceof InstanceofOperatorExpression && expression.getValues()[0] instanceof ILValue ) {
          // an instanceof test is false for null
          state()._nullChecks.put( place, new NullCheck( (ILValue)expression.getValues()[0], false, element ) );
        }
      }
    }

    private void noteNullCheck( ILValue place, BinaryOperatorExpression expression, IPathElement element ) {
      BinaryOperator operator = expression.getBinaryOperator();
      ISimpleExpression[] operands = expression.getValues();
      if( ( operator != BinaryOperator.EQUAL && operator != BinaryOperator.NOT_EQUAL ) || operands.length != 2 ) {
        return;
      }
      for( int i = 0; i < 2; i++ ) {
        if( operands[i] instanceof ILValue && isNull( operands[1 - i] ) ) {
          state()._nullChecks.put( place, new NullCheck( (ILValue)operands[i], operator == BinaryOperator.EQUAL, element ) );
        }
      }
    }

    /**
     * A violation when the expression's value may be null, with the path from where it became so;
     * the path then ends there (the null value makes the element throw).
     */
    private boolean report( ISimpleExpression expression, String sPattern, String sMethod ) {
      Value value = valueOf( expression );
      Integer cause = value == null ? null : state()._nullValues.get( value );
      if( cause != null ) {
        violateAndContinueFlow( UFormat.format( sPattern, UExpressionDumper.getPresentationForExpression( getPath(), expression ), sMethod ),
                                cause.intValue() );
      }
      return cause != null;
    }
  }
}
