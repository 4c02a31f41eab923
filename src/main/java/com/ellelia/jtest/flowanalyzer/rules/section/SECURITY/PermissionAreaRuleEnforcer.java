/*
 * Tracks tainted values along each analysed path and reports those read while execution is inside
 * a privileged call, which is recognised by a model loaded from the supplied streams. The detector
 * updates a shared PermissionAreaRuleState: entering a matched privileged method raises a nesting
 * counter, and exiting it lowers the counter. While the counter is positive, every value read by
 * an element is checked against the tracked set. Taint enters the set from tainting methods,
 * spreads through append and toString calls and plain assignments, and is removed for values named
 * by validating methods.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.language.model.JavaModelPrimitiveType;
import com.ellelia.xtest.common.containers.Pair;
import com.ellelia.xtest.common.matchers.FalseMatcher;
import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.ISimpleAssignment;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.UOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.InstanceofOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.InequalityOperator;
import com.ellelia.xtest.flowanalysis.cfg.visitor.ILValueVisitor;
import com.ellelia.xtest.flowanalysis.checker.rule.ParameterizableCustomTaintedDataRule;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.presentation.UExpressionDumper;
import com.ellelia.xtest.flowanalysis.rules.security.CompositeTaintedDataModelFactory;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataMatchersBundle;
import com.ellelia.xtest.flowanalysis.rules.util.UAffectedElement;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.matchers.ITypeMatcher;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;

import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Paths start at a method leader and are walked in full; the base class calls createRuleState and
 * createViolationDetector to build the state and detector defined here for a starting path.
 */
public class PermissionAreaRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {
  /**
   * Matches privileged calls both when they are entered and when they exit, so the two events stay
   * paired for the nesting counter.
   */
  private final IMethodCallMatcher<ModelMethodDescriptor> accessControllerdoPrivilegedMatcher;
  /**
   * The tainting, validating and excluded-type matchers come from the rule parameters through
   * TaintedDataMatchersBundle; the other matchers come from the privilege model streams.
   */
  private final IMethodCallMatcher<ModelMethodDescriptor> _taintingMethodsMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _validatingMethodsMatcher;
  /**
   * Names the argument of an append-style call; when that argument is tracked, the values from the
   * append_this and to_string_return aspects become tracked too.
   */
  private final IMethodCallMatcher<ModelMethodDescriptor> _appendParameterMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _appendThisMatcher;
  /**
   * Names the receiver of a toString-style call; if it is tracked, the values from the
   * to_string_return aspect are added.
   */
  private final IMethodCallMatcher<ModelMethodDescriptor> _toStringReturnMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _toStringThisMatcher;

  /**
   * Primitive and reference types whose values are not added by the tainting-method, append or
   * toString propagation.
   */
  private final ITypeMatcher _excludedTypesMatcher;

  protected PermissionAreaRuleEnforcer( ParameterizableMap parameterDefinition,
                                        IRuleDescriptor ruleDescriptor,
                                        InputStream[] aBdeModelUrl ) {
    super( parameterDefinition, ruleDescriptor );

    // Each interpreter binds a model aspect id to the name it is read under from the model
    // streams, so these strings must match the stream contents exactly as spelled.
    IModelInterpreter[] aModelInterpreters =
      new IModelInterpreter[] { new SimpleModelAspectInterpreter( ModelAspectId.THIS_DO_PRIVILEGED_MODEL, "this_doPrivlieged" ),
                                new SimpleModelAspectInterpreter( ModelAspectId.APPEND_PARAM, "append_arg" ),
                                new SimpleModelAspectInterpreter( ModelAspectId.APPEND_THIS, "append_this" ),
                                new SimpleModelAspectInterpreter( ModelAspectId.TO_STRING_RETURN, "to_string_return" ),
                                new SimpleModelAspectInterpreter( ModelAspectId.TO_STRING_THIS, "to_string_this" ) };

    // One model build serves all five aspect matchers below.
    IModelersBuilder<ModelMethodDescriptor> modelersBuilder = UModels.buildModel( aBdeModelUrl, aModelInterpreters );
    accessControllerdoPrivilegedMatcher =
      new MethodCallMatcher( modelersBuilder.getModeler( ModelAspectId.THIS_DO_PRIVILEGED_MODEL ) );
    _appendParameterMatcher = new MethodCallMatcher( modelersBuilder.getModeler( ModelAspectId.APPEND_PARAM ) );
    _appendThisMatcher = new MethodCallMatcher( modelersBuilder.getModeler( ModelAspectId.APPEND_THIS ) );
    _toStringReturnMatcher = new MethodCallMatcher( modelersBuilder.getModeler( ModelAspectId.TO_STRING_RETURN ) );
    _toStringThisMatcher = new MethodCallMatcher( modelersBuilder.getModeler( ModelAspectId.TO_STRING_THIS ) );

    // The legacy message setting is looked up by this rule's id and passed to the bundle.
    boolean bLegacyMessage =
      FAGlobalProperties.INSTANCE.isLegacyMessagesForRuleEnabled( ruleDescriptor.getRuleDescription().getRuleId() );
    // Tainted data models come from a composite of the custom tainted data factory and a built-in
    // factory given FalseMatcher, combined with the rule parameters.
    TaintedDataMatchersBundle taintedDataMatchersBundle = new TaintedDataMatchersBundle( parameterDefinition,
                                                                                        new CompositeTaintedDataModelFactory( new AbstractTaintedDataModelFactory[] {
                                                                                          ParameterizableCustomTaintedDataRule.getCustomFactory(),
                                                                                          UModels.getTaintedDataModelFactory( (ISimpleMatcher)FalseMatcher.INSTANCE ) } ),
                                                                                        bLegacyMessage );
    _excludedTypesMatcher = taintedDataMatchersBundle.getExcludedTypesMatcher();
    _taintingMethodsMatcher = taintedDataMatchersBundle.getTaintingMethodsMatcher();
    _validatingMethodsMatcher = taintedDataMatchersBundle.getValidationMethodsMatcher();

  }

  /**
   * The detector casts getState() to PermissionAreaRuleState, which holds only because
   * createRuleState below always returns that type.
   */
  @Override
  protected ViolationDetector createViolationDetector( final RuleState state ) {
    return new PermissionAreaViolationDetector( state );
  }

  @Override
  protected RuleState createRuleState( FlowPath startingPath, ITrackedSetFactory trackedSetFactory ) {
    return new PermissionAreaRuleState( startingPath, trackedSetFactory );
  }

  /**
   * Walks one path, keeping the privileged nesting count current, moving taint between regions and
   * reporting tracked values that are read inside a privileged call.
   */
  private final class PermissionAreaViolationDetector
    extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer.TraverseAllPathsBeginWithMethodLeaderViolationDetector {

    /**
     * Records each element and value text already reported, so a value read twice at the same
     * element produces one violation for this detector.
     */
    private final Set<Pair<IControlFlowElement, String>> _violatedValues =
      new HashSet<Pair<IControlFlowElement, String>>();

    protected PermissionAreaViolationDetector( RuleState ruleState ) {
      super( ruleState );
    }

    @Override
    public boolean preSimulation( IPathElement pathElement ) {
      // The counter is raised before the base pre-simulation runs, so this entering element, when
      // it reaches postSimulation, and the entered method's elements all count as privileged.
      if( pathElement instanceof MethodEntering ) {
        MethodEntering methodEntering = (MethodEntering)pathElement;
        if( accessControllerdoPrivilegedMatcher.match( methodEntering.getMethodCall(),
                                                      methodEntering.getTargetMethod(),
                                                      getState().getSimulationState() ) ) {
          ((PermissionAreaRuleState)getState()).enterDoPrivileged();
        }
      }
      return super.preSimulation( pathElement );
    }

    /**
     * Work runs in a fixed order: reporting, then method-exit updates, then assignment
     * propagation, then the base class. A value that a call taints is therefore not reported at
     * that call's own exit, and a value validated by a call is still checked at that exit before
     * its region is removed.
     */
    @Override
    public void postSimulation( IPathElement pathElement ) {
      PermissionAreaRuleState ruleState = (PermissionAreaRuleState)getState();
      // For nested privileged calls the counter reaches 2 and stays positive after the inner exit,
      // so checks continue until the outer exit.
      if( ruleState.isInDoPrivileged() ) {
        UsageVisitor searcher = new UsageVisitor();
        IControlFlowElement cfe = pathElement.getCfgElement();
        // Every lvalue inside every value the element accesses is collected; UsageVisitor's
        // LinkedHashSet drops repeats and keeps visit order, so reports follow that order.
        for( ISimpleExpression expression : cfe.getAccessedValues() ) {
          expression.visitAllLValues( searcher );
        }
        for( ILValue usedValue : searcher._visitedValues ) {
          Region reg = USimulationStateReading.getRegion( getPath().getSimulationState(), usedValue );
          // Values without a region in the current simulation state are skipped.
          if( reg != null && getState().getDefaultTrackedSet().contains( reg ) ) {
            String sPresantation = UExpressionDumper.getPresentationForExpression( getPath(), usedValue );
            // add runs first, so the pair is recorded even when bit value 2 of the element's flags
            // is set and no violation is raised; a later read with the same text at this element
            // is then not reported. The message is the first pattern filled with the value's
            // printed form.
            if( _violatedValues.add( new Pair<IControlFlowElement, String>( cfe, sPresantation ) )
                && (cfe.getFlags() & 2L) != 2L ) {
              violateAndContinueFlow( UFormat.format( getDescriptor().getErrorMessagePatterns()[0], sPresantation ) );
            }
          }
        }
      }
      if( pathElement instanceof MethodExit ) {
        MethodExit methodExit = (MethodExit)pathElement;
        IModelMethod modelMethod = methodExit.getTargetMethod();
        // The exit is matched after the check above, so the exit element of a privileged call is
        // itself still checked as privileged.
        if( accessControllerdoPrivilegedMatcher.match( methodExit.getMethodCall(),
                                                      modelMethod,
                                                      getState().getSimulationState() ) ) {
          ruleState.exitDoPrivileged();
        }
        // Resolves the values that the tainting matcher's model associates with the finished call.
        List<ISimpleExpression> taintedValues =
          UAffectedElement.getAffectedElements( _taintingMethodsMatcher.getAssociatedObject( methodExit.getMethodCall(),
                                                                                             methodExit.getTargetMethod(),
                                                                                             getPath().getSimulationState() ),
                                                methodExit.getMethodCall(),
                                                getState() );
        // Regions of the whole list are added once for each listed value that is not of an
        // excluded type, so a single non-excluded value is enough for all of them to be tracked.
        for( ISimpleExpression expression : taintedValues ) {
          if( !isExcludedType( expression ) ) {
            for( Region region : UAffectedElement.getRegions( taintedValues, getState() ) ) {
              addTracked( region );
            }
          }
        }
        List<ISimpleExpression> stringBufferValues =
          UAffectedElement.getAffectedElements( _appendParameterMatcher.getAssociatedObject( methodExit.getMethodCall(),
                                                                                             methodExit.getTargetMethod(),
                                                                                             getPath().getSimulationState() ),
                                                methodExit.getMethodCall(),
                                                getState() );
        // For each tracked region among the append arguments, the receiver from append_this and
        // the values from to_string_return are tracked.
        for( Region region : UAffectedElement.getRegions( stringBufferValues, getState() ) ) {
          if( getState().getDefaultTrackedSet().contains( region ) ) {
            tryAddToTrackedSet( methodExit, _appendThisMatcher, stringBufferValues.get( 0 ).toString() );
            tryAddToTrackedSet( methodExit, _toStringReturnMatcher );
          }
        }
        // If the receiver named by the toString model is tracked, the to_string_return values
        // become tracked as well, carrying taint from a built string to its text.
        List<ISimpleExpression> thisVal =
          UAffectedElement.getAffectedElements( _toStringThisMatcher.getAssociatedObject( methodExit.getMethodCall(),
                                                                                          methodExit.getTargetMethod(),
                                                                                          getPath().getSimulationState() ),
                                                methodExit.getMethodCall(),
                                                getState() );
        if( thisVal.size() > 0
            && getState().getDefaultTrackedSet().contains( UAffectedElement.getRegion( thisVal.get( 0 ), getState() ) ) ) {
          tryAddToTrackedSet( methodExit, _toStringReturnMatcher, null );
        }
        // Validation runs last among the exit updates, so a call that both taints and validates
        // the same region leaves it untracked.
        List<ISimpleExpression> validatedValues =
          UAffectedElement.getAffectedElements( _validatingMethodsMatcher.getAssociatedObject( methodExit.getMethodCall(),
                                                                                               methodExit.getTargetMethod(),
                                                                                               getPath().getSimulationState() ),
                                                methodExit.getMethodCall(),
                                                getState() );
        for( Region region : UAffectedElement.getRegions( validatedValues, getState() ) ) {
          getState().getDefaultTrackedSet().remove( region );
        }
      }
      // If any lvalue read by the assignment is tracked, the defined variable's region is added.
      // Excluded types are not checked on this path, unlike the method-exit paths.
      if( pathElement instanceof ISimpleAssignment
          && shouldPropagateFromExpression( ((ISimpleAssignment)pathElement).getDefiningExpression() ) ) {
        ISimpleAssignment definition = (ISimpleAssignment)pathElement;
        ILValue definedVariable = definition.getDefinedVariable();
        for( ISimpleExpression expression : definition.getAccessedValues() ) {
          if( expression instanceof ILValue ) {
            Region expressionRegion =
              USimulationStateReading.getRegion( getSimulationContext().getSimulationState(), (ILValue)expression );
            if( getState().getDefaultTrackedSet().contains( expressionRegion ) ) {
              Region definedVariableRegion =
                USimulationStateReading.getRegion( getSimulationContext().getSimulationState(), definedVariable );
              addTracked( definedVariableRegion );
            }
          }
        }
      }
      // The base post-simulation runs after all local updates, so it sees the tracked set as
      // changed at this element.
      super.postSimulation( pathElement );
    }

    /**
     * Taint is not propagated through method calls, instanceof checks and equality or inequality comparisons.
     */
    private boolean shouldPropagateFromExpression( IExpression expression ) {
      // For example, an assignment whose defining expression is a method call or an instanceof
      // test gets false here, while one built from any other binary operator gets true and spreads
      // taint.
      if( !((expression instanceof IMethodCall) || (expression instanceof InstanceofOperatorExpression))
          && !(expression instanceof BinaryOperatorExpression
               && (((BinaryOperatorExpression)expression).getBinaryOperator() instanceof InequalityOperator || UOperator.isAnyOf( ((BinaryOperatorExpression)expression).getBinaryOperator(),
                                                                                                                                UOperator.EQUAL_NOT_EQUAL ))) ) {
        return true;
      }
      return false;
    }

    /**
     * Only ITyped expressions can be excluded; any other expression is treated as not excluded.
     */
    private boolean isExcludedType( ISimpleExpression expression ) {
      if( expression instanceof ITyped ) {
        ITyped typed = (ITyped)expression;
        IModelType type = typed.getType().getSimpleType();
        // Primitives are checked by name through matchPrimitive rather than by model type.
        if( typed.getType() instanceof JavaModelPrimitiveType ) {
          JavaModelPrimitiveType jmpt = (JavaModelPrimitiveType)typed.getType();
          if( _excludedTypesMatcher.matchPrimitive( jmpt.getName() ) ) {
            return true;
          }
        }
        // Reference types are matched on the simple type; a null simple type is never matched.
        if( type != null && _excludedTypesMatcher.match( type ) ) {
          return true;
        }
      }
      return false;
    }

    /**
     * Tracks only the first value the matcher's model associates with the call, and skips it when
     * its type is excluded or it has no region; an empty list adds nothing.
     */
    private void tryAddToTrackedSet( MethodExit methodExit, IMethodCallMatcher<ModelMethodDescriptor> methodMatcher ) {
      List<ISimpleExpression> values =
        UAffectedElement.getAffectedElements( methodMatcher.getAssociatedObject( methodExit.getMethodCall(),
                                                                                 methodExit.getTargetMethod(),
                                                                                 getPath().getSimulationState() ),
                                              methodExit.getMethodCall(),
                                              getState() );
      if( values.size() > 0 ) {
        if( !isExcludedType( values.get( 0 ) ) ) {
          Region toAdd = UAffectedElement.getRegion( values.get( 0 ), getState() );
          if( toAdd != null ) {
            addTracked( toAdd );
          }
        }
      }
    }

    /**
     * Takes the same steps as the two-argument overload: only the first associated value is
     * considered.
     */
    private void tryAddToTrackedSet( MethodExit methodExit,
                                     IMethodCallMatcher<ModelMethodDescriptor> methodMatcher,
                                     String value ) {
      List<ISimpleExpression> values =
        UAffectedElement.getAffectedElements( methodMatcher.getAssociatedObject( methodExit.getMethodCall(),
                                                                                 methodExit.getTargetMethod(),
                                                                                 getPath().getSimulationState() ),
                                              methodExit.getMethodCall(),
                                              getState() );
      if( values.size() > 0 ) {
        if( !isExcludedType( values.get( 0 ) ) ) {
          Region toAdd = UAffectedElement.getRegion( values.get( 0 ), getState() );
          if( toAdd != null ) {
            addTracked( toAdd );
          }
        }
      }
    }

    /**
     * Collects the lvalues passed to it by visitAllLValues, in first-seen order and without
     * repeats.
     */
    private class UsageVisitor implements ILValueVisitor {
      private final Set<ILValue> _visitedValues = new LinkedHashSet<ILValue>();

      public void visit( ILValue value ) {
        _visitedValues.add( value );
      }

    }

  }

  /**
   * Per-path state shared by the enforcer and its detector; on top of the tracked regions that
   * RuleState holds, it counts how many matched privileged calls are open.
   */
  private class PermissionAreaRuleState extends RuleState {

    /**
     * Nesting depth of matched privileged calls, where a positive value means inside one. For
     * example, entering twice and exiting once leaves 1.
     */
    private int inDoPrivileged = 0;

    public PermissionAreaRuleState( FlowPath path, ITrackedSetFactory trackedSetFactory ) {
      super( PermissionAreaRuleEnforcer.this, path, trackedSetFactory );
    }

    public boolean isInDoPrivileged() {
      return inDoPrivileged > 0;
    }

    private void enterDoPrivileged() {
      inDoPrivileged++;
    }

    /**
     * No lower bound is enforced; the value is only read through isInDoPrivileged, where anything
     * not above zero counts as outside.
     */
    private void exitDoPrivileged() {
      inDoPrivileged--;
    }

  }

}
