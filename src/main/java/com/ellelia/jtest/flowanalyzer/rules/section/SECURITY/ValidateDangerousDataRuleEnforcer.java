/*
 * Flags data from tainting method calls that reaches a use without passing through a validating
 * method first. The enforcer builds three matchers from the rule parameters: tainting, validating
 * and safe methods. The violation detector then simulates each path one element at a time in
 * postSimulation. A tainting method exit either reports at once, when the result lands in a field,
 * or opens a tracked set and records its cause. A validating entry or exit removes the affected
 * regions. Any later use of a still-tracked region is reported once, after which the region stops
 * being tracked.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.common.clone.IDeepCloneable;
import com.ellelia.xtest.common.clone.UDeepCloning;
import com.ellelia.xtest.common.matchers.FalseMatcher;
import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.flowanalysis.analyser.FinishedFlowPath;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.IFlowPathElementPointer;
import com.ellelia.xtest.flowanalysis.analyser.IPresentationProvider;
import com.ellelia.xtest.flowanalysis.analyser.PredefinedPresentationProvider;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IReturnStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.ISimpleAssignment;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCallPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.UOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.flowanalysis.checker.rule.ParameterizableCustomTaintedDataRule;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.ruleengine.IViolation;
import com.ellelia.xtest.flowanalysis.ruleengine.Violation;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.State;
import com.ellelia.xtest.flowanalysis.rules.TrackedSet;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.security.CompositeTaintedDataModelFactory;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataMatchersBundle;
import com.ellelia.xtest.flowanalysis.rules.util.MultipleValueUsageDetector;
import com.ellelia.xtest.flowanalysis.rules.util.UAffectedElement;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.models.DefaultXmlModelElementFactory;
import com.ellelia.xtest.language.api.models.IElementInfo;
import com.ellelia.xtest.language.api.models.IXmlModelElementFactory;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UElementInfo;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-path state comes from createRuleState and per-path checks from createViolationDetector; the
 * base traversal drives both.
 */
public class ValidateDangerousDataRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  /** Matcher of methods which may bring tainted data into the application */
  private final IMethodCallMatcher<ModelMethodDescriptor> _taintingMethodsMatcher;

  /** Matcher of methods which validate the usage of provided data */
  private final IMethodCallMatcher<ModelMethodDescriptor> _validatingMethodsMatcher;

  /** Matcher of methods which can be used instead of method calls to the validator */
  private final AbstractMethodMatcher _safeMethodMatcher;

  public ValidateDangerousDataRuleEnforcer(ParameterizableMap parameters, IRuleDescriptor descriptor) {
    super(parameters, descriptor);

    // The legacy-message switch is looked up per rule id and only passed into the matchers bundle.
    boolean bLegacyMessage = FAGlobalProperties.INSTANCE.isLegacyMessagesForRuleEnabled(descriptor.getRuleDescription().getRuleId());
    TaintedDataMatchersBundle matchersBundle = new TaintedDataMatchersBundle(parameters, getTaintedDataFactory(), bLegacyMessage);
    _taintingMethodsMatcher = matchersBundle.getTaintingMethodsMatcher();
    _validatingMethodsMatcher = matchersBundle.getValidationMethodsMatcher();
    // Safe methods come from a separate parameter list, not from the bundle, so they can be
    // configured independently of the validators.
    _safeMethodMatcher = createValidationMethodsMatcher(parameters, new DefaultXmlModelElementFactory());
  }

  /**
   * Builds the safe-methods matcher from the SAFE_METHODS_PARAMETER list under the
   * VALIDATING_METHOD_MODEL aspect. The constructor calls it, so it must not depend on state that
   * the constructor sets later.
   */
  public AbstractMethodMatcher createValidationMethodsMatcher(ParameterizableMap params, IXmlModelElementFactory xmlModelElementFactory) {
    final List<IElementInfo> validatingMethods = params.getListValue(ValidateDangerousDataSecurityRule.SAFE_METHODS_PARAMETER);
    return UElementInfo.composeMethodMatcher(ModelAspectId.VALIDATING_METHOD_MODEL, validatingMethods, null, "", xmlModelElementFactory);
  }

  /**
   * The custom factory is listed first in the composite, ahead of the default factory built with
   * FalseMatcher.INSTANCE.
   */
  private AbstractTaintedDataModelFactory getTaintedDataFactory() {
    AbstractTaintedDataModelFactory customFactory = ParameterizableCustomTaintedDataRule.getCustomFactory();

    return new CompositeTaintedDataModelFactory(new AbstractTaintedDataModelFactory[]{ customFactory, UModels.getTaintedDataModelFactory((ISimpleMatcher)FalseMatcher.INSTANCE) });
  }

  @Override
  protected RuleState createRuleState(FlowPath startingPath, ITrackedSetFactory trackedSetFactory) {
    return new ValidateDangerousDataRuleState(startingPath, trackedSetFactory);
  }

  @Override
  protected ViolationDetector createViolationDetector(RuleState state) {
    return new ValidateDangerousDataViolationDetector(state);
  }

  @Override
  public IPresentationProvider getPresentationProvider(IViolation violation_) {
    // Every violation raised by this enforcer is a ValidateDangerousDataViolation, which makes the
    // cast hold; its cause element is handed to the presentation.
    ValidateDangerousDataViolation theViolation_ = (ValidateDangerousDataViolation)violation_;
    return new PredefinedPresentationProvider(violation_, null, theViolation_._cause);
  }

  /**
   * _causes and _methodNames are parallel lists, appended together in addToTrackedSet once per new
   * tracked set, so entry k of each describes the same tainting call.
   */
  private class ValidateDangerousDataRuleState extends RuleState {

    List<IPathElement> _causes = new ArrayList<IPathElement>();
    List<String> _methodNames = new ArrayList<String>();
    private boolean _insideSafeMethod;

    public ValidateDangerousDataRuleState(FlowPath path_, ITrackedSetFactory trackedSetFactory) {
      super(ValidateDangerousDataRuleEnforcer.this, path_, trackedSetFactory);
    }

    @Override
    public IDeepCloneable deepClone(IdentityHashMap clones_) throws CloneNotSupportedException {
      // Both lists are replaced with fresh copies so that sibling paths forked from one state
      // append their causes independently.
      ValidateDangerousDataRuleState clone_ = (ValidateDangerousDataRuleState)super.deepClone(clones_);
      clone_._causes = new ArrayList<IPathElement>();
      clone_._causes.addAll(_causes);
      clone_._methodNames = new ArrayList<String>();
      clone_._methodNames.addAll(_methodNames);
      return clone_;
    }

    public String getCauseMethodName(int i_) {
      return _methodNames.get(i_);
    }

    public IPathElement getViolationCause(int i_) {
      return _causes.get(i_);
    }

    public void addCauseMethodName(String sMethodName_) {
      _methodNames.add(sMethodName_);
    }

    public void addViolationCause(IPathElement cause_) {
      _causes.add(cause_);
    }

    /**
     * Set true on entering a safe method and false on any other call element of a safe method,
     * such as its exit.
     */
    public void setSafeMethodFlag(boolean insideSafeMethod_) {
      _insideSafeMethod = insideSafeMethod_;
    }
  }

  private final class ValidateDangerousDataViolation extends Violation {

    private static final long serialVersionUID = 1L;

    /**
     * The path element that introduced the tainted data; getPresentationProvider hands it to the
     * presentation.
     */
    private final IPathElement _cause;

    public ValidateDangerousDataViolation(FinishedFlowPath path, IFlowPathElementPointer beginningPointer, IRuleEnforcer ruleEnforcer, String sErrorMessagePattern,
        char cViolationHeaderLocationDescriptorType_, IPathElement cause) {
      super(path, beginningPointer, ruleEnforcer, sErrorMessagePattern, cViolationHeaderLocationDescriptorType_);
      _cause = cause;
    }
  }

  private class ValidateDangerousDataViolationDetector extends TraverseAllPathsBeginWithMethodLeaderViolationDetector {

    protected ValidateDangerousDataViolationDetector(RuleState state_) {
      super(ValidateDangerousDataRuleEnforcer.this, state_);
    }

    @SuppressWarnings("unchecked")
    private void addToTrackedSet(Region region_, String sMethodName_, IPathElement element_) {
      // Opening a new tracked set and appending cause and name in the same call keeps the
      // tracked-set order aligned with the cause lists that postSimulation indexes into.
      TrackedSet ts = getState().addNewTrackedSet();
      ts.add(region_);
      ValidateDangerousDataRuleState state = (ValidateDangerousDataRuleState)getState();
      state.addCauseMethodName(sMethodName_);
      state.addViolationCause(element_);
    }

    /**
     * Checks whether execution is inside boxing or unboxing method
     * @return <code>true</code> if any method on the call stack is a boxing or unboxing call, <code>false</code> otherwise
     */
    private boolean isInsideBoxingMethod() {
      // Walks the whole forward call stack, so code nested any depth below an autoboxing or
      // unboxing call counts as inside it.
      for(MethodCallPathElement element : getPath().getForwardContext().getCallStack()){
        IMethodCall methodCall = element.getMethodCall();
        if (BoxedTypesUtil.isThisAutoboxingMethodCall(methodCall) || BoxedTypesUtil.isThisUnboxingMethodCall(methodCall)) { return true; }
      }
      return false;
    }

    /**
     * @return <code>true</code> if current element represents method call which validates or taints data, <code>false</code> otherwise
     */
    private boolean handleMethodExit(MethodExit methodExit_) {
      IModelMethod modelMethod = methodExit_.getTargetMethod();
      String sMethodName = modelMethod.getName();
      Set<ILValue> taintedValues = new HashSet<>();

      // Validation is checked before tainting, so a method matched by both only removes tracking
      // and never taints.
      final ModelMethodDescriptor validationMatchedMethod_ = _validatingMethodsMatcher.getAssociatedObject(methodExit_.getMethodCall(), methodExit_.getTargetMethod(),
          getPath().getSimulationState());
      if (validationMatchedMethod_ != null) {
        // The affected-element flags differ from handleMethodEntering's, so exit validation clears
        // the elements this call selects (e.g. the returned value), while entry clears parameters.
        List<ISimpleExpression> validatedExpressions = UAffectedElement.getAffectedElements(validationMatchedMethod_, methodExit_.getMethodCall(), true, false, false, getState());

        for (ISimpleExpression validatedExpression : validatedExpressions) {
          if (validatedExpression instanceof ILValue) {
            Region returnedRegion_ = UAffectedElement.getRegion((ILValue)validatedExpression, getState());
            if (returnedRegion_ != null) {
              regionRemoval(returnedRegion_);
            }
          }
        }
        // Returns true even when no region was removed, which still stops postSimulation from
        // treating this exit as a plain statement.
        return true;
      }

      final ModelMethodDescriptor matchedMethod_ = _taintingMethodsMatcher.getAssociatedObject(methodExit_.getMethodCall(), methodExit_.getTargetMethod(), getPath()
          .getSimulationState());
      if (matchedMethod_ != null) {
        // Only lvalue results are kept; collecting them in a set means an lvalue reported twice is
        // handled once.
        List<ISimpleExpression> taintedExpressions = UAffectedElement.getAffectedElements(matchedMethod_, methodExit_.getMethodCall(), getState());

        for (ISimpleExpression taintedExpression : taintedExpressions) {
          if (taintedExpression instanceof ILValue) {
            taintedValues.add((ILValue)taintedExpression);
          }
        }
      }

      Iterator<ILValue> it = taintedValues.iterator();
      while (it.hasNext()) {
        ILValue definedVariable = it.next();
        if (definedVariable != null) {
          Region definedVarRegion = UAffectedElement.getRegion(definedVariable, getState());
          if (definedVarRegion != null) {
            // If returned object is not local variable (it is assigned to field), create violation.
            if (definedVariable instanceof FieldAccess) {
              // A field write is reported straight away, on a one-element path at this exit with a
              // deep copy of the current state, because the value escapes the method instead of
              // waiting for a later use.
              FlowPath fpath = new FlowPath(methodExit_);
              fpath.setState((State)(Object)UDeepCloning.getClone(getState()));
              FinishedFlowPath path = new FinishedFlowPath(fpath);

              final ValidateDangerousDataViolation violation_ = new ValidateDangerousDataViolation(path, path.getFlowPath().getViolationBeginningPointer(), ValidateDangerousDataRuleEnforcer.this,
                  UFormat.format(getDescriptor().getErrorMessagePatterns()[0], new Object[]{sMethodName+"()"}), 'P', methodExit_);
              addViolation(violation_);
            } else {
              addToTrackedSet(definedVarRegion, sMethodName, methodExit_);
            }
          }
        }
      }
      // True whenever any tainted lvalue was found, even if none had a region, so postSimulation
      // skips further checks of this exit.
      return taintedValues.size() > 0;
    }

    private boolean handleMethodEntering(final MethodEntering methodEntering) {
      // Only validating methods matter at entry; tainting is handled when the call exits.
      final ModelMethodDescriptor matchedMethod_ = _validatingMethodsMatcher.getAssociatedObject(methodEntering.getMethodCall(), methodEntering.getTargetMethod(), getPath().getSimulationState());
      if (matchedMethod_ == null) {
        return false;
      }
      // The flags here select the call's parameters, so validated arguments are untracked as soon
      // as the validator is entered.
      final List<ISimpleExpression> taintedExpressions = UAffectedElement.getAffectedElements(matchedMethod_, methodEntering.getMethodCall(), false, true, true, getState());
      for (ISimpleExpression taintedExpression : taintedExpressions) {
        if (taintedExpression instanceof ILValue) {
          final Region parameterRegion = UAffectedElement.getRegion((ILValue)taintedExpression, getState());
          if (parameterRegion != null) {
            regionRemoval(parameterRegion);
          }
        }
      }
      return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void postSimulation(IPathElement element_) {
      // The base class runs first, so the simulation state and path already include this element
      // when the checks below read them.
      super.postSimulation(element_);
      ValidateDangerousDataRuleState ruleState_ = (ValidateDangerousDataRuleState)getState();

      /** Return statements are ignored */
      if (element_ instanceof IReturnStatement) { return; }

      /** First check if this element is safe method */
      if (element_ instanceof MethodCallPathElement) {
        boolean bSafeMethod = _safeMethodMatcher.getAssociatedObject(((MethodCallPathElement)element_).getTargetMethod()) != null;
        if (bSafeMethod) {
          // Entering sets the flag; any other call element of the same safe method, such as its
          // exit, clears it. Neither is checked further.
          ruleState_.setSafeMethodFlag(element_ instanceof MethodEntering);
          return;
        }
      }

      /** Inside safe method we ignore all operations */
      if (ruleState_._insideSafeMethod) { return; }

      /** Method entering - check whether input parameter is validated */
      if ((element_ instanceof MethodEntering) && handleMethodEntering((MethodEntering)element_)) { return; }

      /** Method exit - check tainting, validation and false positive (which is instant method exit after method entry) */
      if (element_ instanceof MethodExit) {

        /**
         * Method exit - handle tainting and validation
         */
        if (handleMethodExit((MethodExit)element_)) { return; }

        /**
         * Method exit - handle false positive against empty method
         */
        if (getPath().getSize() >= 2 && getPath().getElementPointerFromEnd(1) instanceof MethodEntering) { return; }
      }

      /* Detect null-checking statement */
      if (isNullCheckingStatement(element_)) { return; }

      /* Detect if there is an assignment of tracked value */
      if (isTrackedAssigned(element_)) { return; }

      /**
       * Handle statement execution
       */

      // operations inside boxing or unboxing methods are ignored
      if (isInsideBoxingMethod()) { return; }

      // detect usages of tracked values
      Map<ILValue, Integer> usedValues = MultipleValueUsageDetector.getUsedValues(element_, ruleState_);
      if (!usedValues.isEmpty()) {
        Iterator<Map.Entry<ILValue, Integer>> it = usedValues.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry<ILValue, Integer> entry = it.next();
          ILValue value = entry.getKey();
          // For example, the first tainting call opens tracked set one and fills cause slot 0, so
          // a use reported with index 1 reads cause slot 0 below.
          int index = entry.getValue();

          Region regVal = UAffectedElement.getRegion(value, getState());
          if (regVal != null) {
            // A region currently holding null carries no data, so it is skipped and stays tracked.
            if (USimulationStateReading.getRegionValue(getPath().getSimulationState(), regVal) instanceof NullReference) continue;

            final IPathElement violationCause = ruleState_.getViolationCause(index - 1); // IMPORTANT: to differentiate from 0 (don't use)
            final String sCauseMethodName = ruleState_.getCauseMethodName(index - 1); // IMPORTANT: to differentiate from 0 (don't use)

            final SourceLocation violLocation = violationCause.getCfgElement().getSourceLocation();
            final SourceLocation elemLocation = element_.getCfgElement().getSourceLocation();

            ValidateDangerousDataViolation violation;
            // violation comprising the whole current path
            if (violLocation == null || elemLocation == null || violLocation.getStartLine() != elemLocation.getStartLine() || violLocation.getEndLine() != elemLocation.getEndLine()) {
              FinishedFlowPath path = new FinishedFlowPath(ruleState_.getPath().clone());

              violation = new ValidateDangerousDataViolation(path, path.getFlowPath().getViolationBeginningPointer(), ValidateDangerousDataRuleEnforcer.this,
                  UFormat.format(getDescriptor().getErrorMessagePatterns()[0], new Object[]{sCauseMethodName + "()"}), 'P', violationCause);
            }
            // violation comprising a single path element (cause and usage on the same lines)
            else {
              // Cause and use on the same lines: a one-element path at the use, carrying a deep
              // copy of the rule state, is enough to show it.
              FlowPath fpath = new FlowPath(element_);
              fpath.setState((State)(Object)UDeepCloning.getClone(ruleState_));
              FinishedFlowPath vpath = new FinishedFlowPath(fpath);

              violation = new ValidateDangerousDataViolation(vpath, vpath.getFlowPath().getViolationBeginningPointer(), ValidateDangerousDataRuleEnforcer.this,
                  UFormat.format(getDescriptor().getErrorMessagePatterns()[0], new Object[]{sCauseMethodName + "()"}), 'P', violationCause);
            }
            addViolation(violation);
            // Dropping the region after reporting means one tainted value yields one violation, at
            // its first use on the path.
            regionRemoval(regVal);
          }
        }
      }
    }

    /**
     * True for an assignment whose value is an == or != comparison in which an operand is a null
     * reference or may be null, judged both from the expression itself and from its simulated
     * value.
     */
    private boolean isNullCheckingStatement(IPathElement element_) {
      if (element_ instanceof ISimpleAssignment) {
        ISimpleAssignment definition = (ISimpleAssignment)element_;

        IExpression expression = definition.getDefiningExpression();
        if (expression instanceof BinaryOperatorExpression) {
          BinaryOperatorExpression binaryOperatorExpr = (BinaryOperatorExpression)expression;

          BinaryOperator binaryOperator = binaryOperatorExpr.getBinaryOperator();
          if (UOperator.isAnyOf(binaryOperator, UOperator.EQUAL_NOT_EQUAL)) {
            ISimpleExpression[] values = binaryOperatorExpr.getValues();
            for (ISimpleExpression value : values) {
              if (value instanceof NullReference || value.mayRepresentNull()) {
                return true;
              } else {
                // The literal operand gave no null hint, so the value it holds in the current
                // simulation state is checked instead.
                Value val = USimulationStateReading.getValue(getState().getSimulationState(), value);
                if (val instanceof NullReference || (val != null && val.mayRepresentNull())) { return true; }
              }
            }
          }
        }
      }
      return false;
    }

    /**
     * True only for a plain assignment whose right side is an lvalue whose region belongs to some
     * tracked set, e.g. y = x where x holds tainted data.
     */
    private boolean isTrackedAssigned(IPathElement element_) {
      if (!(element_ instanceof ISimpleAssignment)) { return false; }
      ISimpleAssignment definition = (ISimpleAssignment)element_;

      IExpression rightExpression = definition.getDefiningExpression();
      if (!(rightExpression instanceof ILValue)) { return false; }
      final ILValue rightVar = (ILValue)rightExpression;
      Region rightRegion = UAffectedElement.getRegion(rightVar, getState());
      if (rightRegion == null) { return false; }

      for (TrackedSet trackedSet : getState().getTrackedSetsArrayList()) {
        if (trackedSet.contains(rightRegion)) { return true; }
      }
      return false;
    }
  }
}
