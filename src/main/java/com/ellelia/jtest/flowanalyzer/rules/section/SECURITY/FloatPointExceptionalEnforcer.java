/*
 * Reports uses of floating-point values that may hold NaN or an infinity, following each value
 * along every simulated path from a method's start. Calls matched by the tainting model start
 * tracking: the regions they affect go into one tracked set per value, cast results join that set,
 * and reassigned regions leave it. Calls to NaN or infinity checker methods store a cloned path in
 * which the check gave a bad result, and a later use is reported only while the current path still
 * agrees with that clone. The rule state holds the tracked values, indexed in step with the base
 * state's tracked sets, and its deepClone gives each copy its own list of them.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.common.clone.IDeepCloneable;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.internal.RegionAssignmentInfo;
import com.ellelia.xtest.flowanalysis.cfg.element.IDefinition;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IReturnStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.ISimpleAssignment;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCallPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.element.utils.UPathElement;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.StringConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.UOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.cast.CastOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.InstanceofOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.UnknownValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.cfg.utils.UCfgFlags;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.PathValiditySimulator;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.TrackedSet;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.presentation.UExpressionDumper;
import com.ellelia.xtest.flowanalysis.rules.util.UAffectedElement;
import com.ellelia.xtest.flowanalysis.rules.util.URulesUtil;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleMethodInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Search for potential NaN(Not a Number)/Infinite value assignments. 
 * Depending on the data flow model, methods involved in determining
 * the validity of parameter are considered. 
 * E.g. if a value is tracked and then passed to a checkedInfinity method,
 * it's considered as validated. 
 */
public class FloatPointExceptionalEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer
{

    /**
     * Matches calls the model tags "tainted"; a matched method exit starts tracking the regions it
     * affects as possibly NaN or infinite.
     */
    private final IMethodCallMatcher<ModelMethodDescriptor> _suspiciousMethodMatcher;

    /**
     * Matches calls with a "TaintedParameter" model; when a tainted call also matches here, it is
     * not tracked if every affected argument is a string constant other than the dangerous
     * literals.
     */
    private final IMethodCallMatcher<ModelMethodDescriptor> _taintedParameterMethodMatcher;

    /**
     * Matches "safelyMethod" calls; these only rename a tracked value after the call's defined
     * variable and never start or end tracking.
     */
    private final IMethodCallMatcher<ModelMethodDescriptor> _safelyMethodMatcher;
    /**
     * Matches "checkedInfinity" calls, whose result records on a tracked value the path where the
     * infinity check failed.
     */
    private final IMethodCallMatcher<ModelMethodDescriptor> _checkerInfinityMethodMatcher;
    /**
     * Matches "checkedNaN" calls, handled the same way as the infinity checkers but for the NaN
     * cloned path.
     */
    private final IMethodCallMatcher<ModelMethodDescriptor> _checkerNaNMethodMatcher;

    /*
     * The typical constructor for rule enforcers that take model description of their data.
     */
    public FloatPointExceptionalEnforcer(InputStream model, ParameterizableMap parameters, IRuleDescriptor descriptor)
    {
        super(parameters, descriptor);

        // Each interpreter maps a model aspect id to the tag read from the model stream; every
        // matcher below is built from the modeler of one of these aspects, so an aspect added here
        // also needs its own getModeler call.
        IModelInterpreter[] modelInterpreters = new IModelInterpreter[]{
            new SimpleModelAspectInterpreter(ModelAspectId.TAINTING_METHOD_MODEL, //
                "tainted"), //$NON-NLS-1$
                new SimpleMethodInterpreter("semantics", "safelyMethod", ModelAspectId.SAFELY_METHODS_MODELS), //$NON-NLS-1$
                new SimpleModelAspectInterpreter(ModelAspectId.INFINITY_CHECKING_METHOD_MODELS, //
                    "checkedInfinity"), //$NON-NLS-1$
                    new SimpleModelAspectInterpreter(ModelAspectId.NAN_CHECKING_METHOD_MODELS, //
                        "checkedNaN"), //$NON-NLS-1$

                        new SimpleModelAspectInterpreter(ModelAspectId.TAINTED_PARAMETER, //
                            "TaintedParameter"), //$NON-NLS-1$

        };

        final IModelersBuilder<ModelMethodDescriptor> builder = UModels.buildModel(new InputStream[]{model},
            modelInterpreters);

        _suspiciousMethodMatcher = new MethodCallMatcher<ModelMethodDescriptor>(
            builder.getModeler(ModelAspectId.TAINTING_METHOD_MODEL));
        _safelyMethodMatcher = new MethodCallMatcher<ModelMethodDescriptor>(
            builder.getModeler(ModelAspectId.SAFELY_METHODS_MODELS));
        _checkerInfinityMethodMatcher = new MethodCallMatcher<ModelMethodDescriptor>(
            builder.getModeler(ModelAspectId.INFINITY_CHECKING_METHOD_MODELS));
        _checkerNaNMethodMatcher = new MethodCallMatcher<ModelMethodDescriptor>(
            builder.getModeler(ModelAspectId.NAN_CHECKING_METHOD_MODELS));

        _taintedParameterMethodMatcher = new MethodCallMatcher<ModelMethodDescriptor>(
            builder.getModeler(ModelAspectId.TAINTED_PARAMETER));

    }

    /**
     * The detector casts getState() to FloatPointExceptionRuleState, so this hook only works
     * paired with createRuleState below.
     */
    protected ViolationDetector createViolationDetector(RuleState state)
    {
        return new FloatPointExceptionViolationDetector(state);
    }

    protected RuleState createRuleState(FlowPath startingPath, ITrackedSetFactory trackedSetFactory)
    {
        return new FloatPointExceptionRuleState(startingPath, trackedSetFactory);
    }

    /**
     * One suspicious value: the index of its tracked set in the rule state's list, the name used
     * in messages, and the cloned paths in which a NaN or infinity check reported a bad result. A
     * null cloned path means no check of that kind has been seen, which counts as "could be" for
     * that kind.
     */
    private final class TrackedFlotPointValue
    {
        /**
         * Index into the rule state's getTrackedSetsArrayList; the set at this index holds every
         * region carrying this value.
         */
        private int _trackedSetIndex;

        /**
         * Path size minus one at the tracking call, passed to violateAndContinueFlow when this
         * value is reported.
         */
        private int _noOfOmittedElements;

        /**
         * True while the name is a dump of the method call; cleared after the first rename, so the
         * name changes at most once.
         */
        private boolean _bShouldUpdatePresentation;

        private String _sName;

        /**
         * Set by the most recent checker call on this value and shared by the NaN and infinity
         * clones.
         */
        private boolean _bIsCallToIsFinite;

        /**
         * False for values created by a constructor, so the first declaration that uses them is
         * skipped; postSimulation sets it to true after that one skip.
         */
        private boolean _bReportOnDeclaration;

        private FlowPath _clonedNanFlowPath;

        private FlowPath _clonedInfinityFlowPath;

        /**
         * The last argument is a constructor flag and is stored inverted as _bReportOnDeclaration.
         */
        public TrackedFlotPointValue(int trackedSetIndex, int noOfOmittedElements, String sName,
            boolean bPresentationIsMethodCallDump, boolean bIsCallToConstructor)
        {
            _trackedSetIndex = trackedSetIndex;
            _noOfOmittedElements = noOfOmittedElements;
            _sName = sName;
            _bShouldUpdatePresentation = bPresentationIsMethodCallDump;
            if (bIsCallToConstructor)
            {
                _bReportOnDeclaration = false;
            }
            else
            {
                _bReportOnDeclaration = true;
            }
        }

        public TrackedFlotPointValue getClone()
        {
            // The last argument fills the constructor-flag slot, which the constructor stores
            // inverted, so the later assignment of _bReportOnDeclaration is what makes the clone's
            // flag equal the original's.
            TrackedFlotPointValue clone = new TrackedFlotPointValue(_trackedSetIndex, _noOfOmittedElements, _sName,
                _bShouldUpdatePresentation, _bReportOnDeclaration);
            clone._bIsCallToIsFinite = _bIsCallToIsFinite;
            // The cloned paths are copied by reference, so the original and the copy share the
            // same path objects.
            clone._clonedInfinityFlowPath = _clonedInfinityFlowPath;
            clone._clonedNanFlowPath = _clonedNanFlowPath;
            clone._bReportOnDeclaration = _bReportOnDeclaration;
            return clone;
        }

        /**
         * Keeps a clone of the current path with the check's result forced away from the correct
         * value. For a NaN checker other than isFinite the correct value is false, so asserting
         * result != false leaves a clone where the check returned true; for isFinite the clone
         * holds isFinite returning false.
         */
        public void setNanClonedPath(FlowPath flowPath, ILValue definedVariable)
        {
            // An existing clone is kept when the current path can no longer be NaN under it;
            // otherwise it is replaced by a clone of this path.
            if (_clonedNanFlowPath != null && !couldBeNan(flowPath))
                return;

            // The assertion is made on a clone so the live path's simulation state is left
            // unconstrained.
            _clonedNanFlowPath = flowPath.clone();
            PathSimulationState state = _clonedNanFlowPath.getSimulationState();
            Region definedVariableRegion = USimulationStateReading.getRegion(state, definedVariable);
            Value value = USimulationStateReading.getRegionValue(state, definedVariableRegion);
            // If the result is already a concrete value rather than an UnknownValue, the clone is
            // stored without any constraint.
            if (!(value instanceof UnknownValue))
                return;
            state.assertNotEquality(_clonedNanFlowPath.getSimulationContext(), (UnknownValue)value,
                BooleanConstant.get(definedVariable.getType(), getCorrectReturnValue()));

        }

        /**
         * Same steps as setNanClonedPath for the infinity clone; because _bIsCallToIsFinite is
         * shared, the last checker call decides the correct value for both clones.
         */
        public void setInfinityClonedPath(FlowPath flowPath, ILValue definedVariable)
        {
            if (_clonedInfinityFlowPath != null && !couldBeInfinity(flowPath))
                return;

            _clonedInfinityFlowPath = flowPath.clone();
            PathSimulationState state = _clonedInfinityFlowPath.getSimulationState();
            Region definedVariableRegion = USimulationStateReading.getRegion(state, definedVariable);
            Value value = USimulationStateReading.getRegionValue(state, definedVariableRegion);
            if (!(value instanceof UnknownValue))
                return;
            state.assertNotEquality(_clonedInfinityFlowPath.getSimulationContext(), (UnknownValue)value,
                BooleanConstant.get(definedVariable.getType(), getCorrectReturnValue()));
        }

        /**
         * True only when the last checker call was isFinite, which returns true for a good value;
         * every other checker is treated as returning false for one.
         */
        public boolean getCorrectReturnValue()
        {
            if (_bIsCallToIsFinite)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        public boolean couldBeNan(FlowPath currentPath)
        {
            return simulate(_clonedNanFlowPath, currentPath);
        }

        public boolean couldBeInfinity(FlowPath currentPath)
        {
            return simulate(_clonedInfinityFlowPath, currentPath);
        }

        /**
         * A null stored path yields true, so a value never checked is treated as possibly bad. The
         * stored path is cloned for each simulation and the result is what PathValiditySimulator
         * reports for it against the current path.
         */
        public boolean simulate(FlowPath flowPath, FlowPath currentPath)
        {
            if (flowPath == null)
                return true;
            return new PathValiditySimulator().simulate(flowPath.clone(), currentPath, getPathBuildingEnvironment());
        }
    }

    /**
     * Runs after each path element is simulated: renames tracked values, starts tracking at
     * tainted calls, records checker results, and reports the first tracked value used on an
     * element while it could still be NaN or infinite.
     */
    private final class FloatPointExceptionViolationDetector extends
        TraverseAllPathsBeginWithMethodLeaderRuleEnforcer.TraverseAllPathsBeginWithMethodLeaderViolationDetector
    {
        /**
         * Message arguments; _NAN is also one of the dangerous string literals.
         */
        private static final String _NAN = "NaN"; //$NON-NLS-1$
        private static final String _INFINITY = "Infinity or -Infinity"; //$NON-NLS-1$

        /**
         * Compared exactly with the target method name; any other checker name leads to false as
         * the correct value.
         */
        private static final String _IS_FINITE = "isFinite"; //$NON-NLS-1$

        protected FloatPointExceptionViolationDetector(RuleState state)
        {
            super(state);
        }

        /**
         * For each variable read by the assignment, offers a new name to the tracked value holding
         * its region: the defined variable when the assignment is a declaration or the read value
         * is a temporary, otherwise the read variable. For example, a tracked temporary read by
         * the declaration of d renames the value to d's presentation.
         */
        private void handleAssignment(ISimpleAssignment assignment)
        {
            FloatPointExceptionRuleState state = (FloatPointExceptionRuleState)getState();
            PathSimulationState simulationState = state.getSimulationState();
            for (ISimpleExpression expression : assignment.getAccessedValues())
            {
                if (expression instanceof ILValue)
                {

                    Region region = USimulationStateReading.getRegion(simulationState, (ILValue)expression);
                    ILValue newDumpValue = UPathElement.isDeclaration(assignment)
                        || expression instanceof TemporaryVariable ? assignment.getDefinedVariable()
                        : (ILValue)expression;
                    // Temporaries have no source name, so they are never used as a presentation.
                    if (!(newDumpValue instanceof TemporaryVariable))
                    {
                        state.updatePresentation(UExpressionDumper.getPresentationForExpression(getPath(),
                            newDumpValue), region);
                    }

                }
            }
        }

        /**
         * Dispatches a call element to one of three roles: safely method (rename only), tainted
         * call exit (start tracking) or checker call exit (record a cloned path).
         */
        private void handleMethodCallPathElement(MethodCallPathElement element)
        {
            FloatPointExceptionRuleState state = (FloatPointExceptionRuleState)getState();
            PathSimulationState simulationState = state.getSimulationState();
            IMethodCall methodCall = element.getMethodCall();

            IModelMethod targetMethod = element.getTargetMethod();
            if (_safelyMethodMatcher.match(methodCall, targetMethod, simulationState))
            {
                ILValue definedVariable = methodCall.getDefinedVariable();
                Region targetObjectRegion = USimulationStateReading.getTargetObjectRegion(methodCall, simulationState);
                // The target object's region is needed to find the tracked value, and a real
                // variable is needed to name it.
                if (!(definedVariable instanceof TemporaryVariable) && targetObjectRegion != null)
                {
                    state.updatePresentation(
                        UExpressionDumper.getPresentationForExpression(getPath(), definedVariable), targetObjectRegion);
                }
            }
            else
            {

                // Only MethodExit elements are examined beyond the safely case; other call
                // elements do nothing here.
                if (element instanceof MethodExit)
                {
                    ModelMethodDescriptor descriptor = _suspiciousMethodMatcher.getAssociatedObject(methodCall,
                        targetMethod, simulationState);

                    ModelMethodDescriptor descriptorTaintedParam = _taintedParameterMethodMatcher.getAssociatedObject(
                        methodCall, targetMethod, simulationState);
                    if (descriptor != null)
                    {
                        if (descriptorTaintedParam != null)
                        {
                            // Counts leading affected arguments that are harmless string
                            // constants; the loop stops at the first other value.
                            int count = 0;
                            List<Region> affectedElements = UAffectedElement.getAffectedElementsRegions(
                                descriptorTaintedParam, methodCall, state);
                            for (Region region : affectedElements)
                            {
                                Value value = USimulationStateReading.getRegionValue(simulationState, region);
                                if (!isCorrectValue(value))
                                {
                                    break;
                                }
                                ++count;
                            }

                            // All arguments harmless means the call is not tracked; for example, a
                            // single constant "1.5" counts 1 of 1 and returns, while "NaN" or a
                            // variable stops the count at 0. An empty affected list also gives 0
                            // == 0 and returns.
                            if (count == affectedElements.size())
                            {
                                return;
                            }
                        }

                        final List<Region> affectedRegions = UAffectedElement.getAffectedElementsRegions(descriptor,
                            methodCall, state);
                        final ILValue definedVariable = ((MethodExit)element).getDefinedVariable();

                        // The call itself is dumped when its result goes to a temporary or is not
                        // stored.
                        final boolean bDumpMethodCall = definedVariable instanceof TemporaryVariable
                            || definedVariable == null;
                        // Constructors get no prefix; other methods get their declaring type's
                        // name and a dot, so a method declared in Foo is named "Foo." followed by
                        // the call dump.
                        final String sTypeNameSuffix = targetMethod.isConstructor() ? "" : //$NON-NLS-1$
                            targetMethod.getDeclaringType().getName() + "."; //$NON-NLS-1$
                        final String sName = bDumpMethodCall ? sTypeNameSuffix
                            + UExpressionDumper.getPresentationForExpression(getPath(), methodCall)
                            : UExpressionDumper.getPresentationForExpression(getPath(), definedVariable);

                        // For example, a path of 5 elements records 4 omitted elements.
                        state.trackSuspiciousValue(affectedRegions, getPath().getSize() - 1, sName,
                            bDumpMethodCall, targetMethod.isConstructor());
                    }
                    else
                    {

                        // Not a tainted call: it may be a checker, whose checked value is the
                        // single parameter or the target object.
                        ILValue trackedObject = getTrackedObject(methodCall);
                        if (trackedObject == null)
                            return;
                        // Both checker matchers are tested separately, so one call can update both
                        // the NaN and the infinity clone.
                        if (_checkerNaNMethodMatcher.match(methodCall, targetMethod, simulationState))
                        {
                            // The defined variable is the checker's result, which setNanClonedPath
                            // constrains in the cloned path.
                            state.trackNanValue(((MethodExit)element).getDefinedVariable(), //
                                trackedObject, //
                                targetMethod.getName().equals(_IS_FINITE));
                        }
                        if (_checkerInfinityMethodMatcher.match(methodCall, targetMethod, simulationState))
                        {
                            state.trackInfinityValue(((MethodExit)element).getDefinedVariable(), //
                                trackedObject, //
                                targetMethod.getName().equals(_IS_FINITE));

                        }
                    }
                }
            }

        }

        /**
         * Handle all definitions.
         * @param definition definition
         * @return <code>true</code> if definition was handled. Otherwise, <code>false</code> is returned.
         */
        private boolean handleDefinition(IDefinition definition)
        {
            IExpression expression = definition.getDefiningExpression();
            FloatPointExceptionRuleState state = (FloatPointExceptionRuleState)getState();
            PathSimulationState simulationState = state.getSimulationState();

            // Remove boolean rvalue which was tainted
            if (expression instanceof BinaryOperatorExpression)
            {
                BinaryOperator binaryOperator = ((BinaryOperatorExpression)expression).getBinaryOperator();
                // Comparing with null only yields a boolean; returning true keeps the comparison
                // from being checked as a use of the tracked value.
                if (UOperator.isAnyOf(binaryOperator, UOperator.EQUAL_NOT_EQUAL))
                {
                    for (ISimpleExpression simpleExpression : expression.getValues())
                    {
                        if (simpleExpression.equals(NullReference.INSTANCE))
                            return true;
                    }
                }
            }

            // Remove boolean rvalue which was tainted
            if (expression instanceof InstanceofOperatorExpression)
            {
                // An instanceof test likewise yields only a boolean and is not checked as a use.
                return true;
            }

            // Add rvalue to tainted values if it was cast
            if (expression instanceof CastOperatorExpression)
            {

                // Each tracked operand's set gains the regions of the defined variables, so a cast
                // result is tracked together with its source; a cast of tracked d into f puts f's
                // region in d's set.
                for (ISimpleExpression value : expression.getValues())
                {
                    if (value instanceof ILValue)
                    {
                        Region region = USimulationStateReading.getRegion(simulationState, (ILValue)value);
                        TrackedFlotPointValue trackedFlotPointValue = state.findTrackedFlotPointValue(region);

                        if (trackedFlotPointValue != null)
                        {
                            for (ILValue definedValue : definition.getDefinedVariables())
                            {
                                Region definedVarialbeRegion = USimulationStateReading.getRegion(simulationState,
                                    definedValue);
                                state.getValueTrackedSet(trackedFlotPointValue).add(definedVarialbeRegion);
                            }
                        }
                    }
                }

                // The cast is handled whether or not an operand is tracked and is never checked as
                // a use itself.
                return true;
            }
            // False lets postSimulation go on to check the element as a use.
            return false;
        }

        @Override
        public void postSimulation(IPathElement element)
        {
            // The base detector runs first, then this detector's own handling on the same element.
            super.postSimulation(element);
            FloatPointExceptionRuleState state = (FloatPointExceptionRuleState)getState();
            PathSimulationState simulationState = state.getSimulationState();
            if (element instanceof ISimpleAssignment)
            {
                // Assignments only rename here and then fall through to the definition and use
                // checks.
                handleAssignment((ISimpleAssignment)element);
            }
            else if (element instanceof MethodCallPathElement)
            {
                // Call elements are never reported as uses; their handling ends processing of the
                // element.
                handleMethodCallPathElement((MethodCallPathElement)element);
                return;

            }
            else if (element instanceof IReturnStatement)
            {
                return;
            }

            if (element instanceof IDefinition)
            {
                if (handleDefinition((IDefinition)element))
                    return;
            }

            // skip elements belonging to code models
            if (UCfgFlags.isCodeModel(element.getCfgElement().getCfg()))
            {
                return;
            }
            // Tracked values are checked in list order, and each one's NaN and infinity flags are
            // simulated against the current path.
            for (TrackedFlotPointValue value : state._trackedValues)
            {
                TrackedSet trackedSet = state.getValueTrackedSet(value);
                final boolean couldBeNan = value.couldBeNan(getPath());
                final boolean couldBeInfinity = value.couldBeInfinity(getPath());

                // check tainted properties if someone is using suspicious value (some other value) and track their
                // propagation
                if (URulesUtil.isUsedAnyRegionOnElement(element, trackedSet, simulationState, true)
                    && (couldBeNan || couldBeInfinity))
                {
                    /*
                     * Skip the first declaration of a value that is not reported on declaration.
                     */

                    if (UPathElement.isDeclaration(element) && !value._bReportOnDeclaration)
                    {
                        // Skips the first declaration using a constructor-created value; setting
                        // the flag makes the next use reportable, and the return ends processing
                        // of this element for every tracked value.
                        value._bReportOnDeclaration = true;
                        return;
                    }

                    // The message names whichever of NaN and infinity is still possible on this
                    // path.
                    violateAndContinueFlow(constructMessage(couldBeNan, couldBeInfinity, value._sName),
                        value._noOfOmittedElements);
                    // Clearing the set stops this value from being reported again on this path,
                    // and the break keeps to one report per element.
                    trackedSet.clear();
                    break;
                }
            }
        }

        /**
         * True only for a string constant that does not exactly equal a dangerous literal; "NaN"
         * gives false, "nan" gives true because equals is case-sensitive, and any non-string or
         * unknown value gives false.
         */
        private boolean isCorrectValue(Value value)
        {
            if (value instanceof StringConstant)
            {
                final String sValue = ((StringConstant)value).getStringValue();
                for (String sDangerous : _DANGEROUS_STRING_INPUT)
                {
                    if (sValue.equals(sDangerous))
                    {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Returns the single parameter of the method call if it is an ILValue, otherwise its target object
         * if that is an ILValue, or <code>null</code>.
         * @param methodCall method call
         * @return tracked object or <code>null</code>
         */
        private ILValue getTrackedObject(IMethodCall methodCall)
        {
            ISimpleExpression[] parameters = methodCall.getParameters();
            // Only a call with exactly one parameter uses it; a call with a different count falls
            // back to the target object, so a one-argument static checker yields its argument and
            // an instance call yields its receiver.
            if (parameters.length == 1 && parameters[0] instanceof ILValue)
            {
                return (ILValue)parameters[0];
            }

            ITyped targetObject = methodCall.getTargetObject();
            if (targetObject instanceof ILValue)
            {
                return (ILValue)targetObject;
            }
            return null;
        }

        /**
         * A reassigned region no longer holds the tracked value; clearIfContains is called on each
         * set in order until one reports containing the region, so at most one set is affected
         * before the base handling runs.
         */
        @Override
        public void regionAssignment(Region region, Value value, RegionAssignmentInfo info)
        {
            FloatPointExceptionRuleState state = (FloatPointExceptionRuleState)getState();
            for (TrackedSet trackedSet : state.getAllValueTrackedSets())
            {
                if (trackedSet.clearIfContains(region))
                    break;
            }
            super.regionAssignment(region, value, info);
        }

        /**
         * Both possible uses pattern 1 with the name, "NaN" and the infinity text; otherwise
         * pattern 0 with the name and either the infinity text or "NaN". Postsimulation only calls
         * this when at least one flag is true.
         */
        private String constructMessage(boolean couldBeNaN, boolean couldBeInfinity, String sVarName)
        {
            if (couldBeNaN && couldBeInfinity)
            {
                return UFormat.format(getDescriptor().getErrorMessagePatterns()[1], (new Object[]{
                    sVarName, _NAN, _INFINITY}));
            }
            if (couldBeInfinity)
            {
                return UFormat.format(getDescriptor().getErrorMessagePatterns()[0], (new Object[]{sVarName, _INFINITY}));
            }
            return UFormat.format(getDescriptor().getErrorMessagePatterns()[0], (new Object[]{sVarName, _NAN}));
        }

        /**
         * Compared by exact equals in isCorrectValue; an instance field of the detector.
         */
        private final String[] _DANGEROUS_STRING_INPUT = {_NAN, "Infinity", "-Infinity"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Per-path state holding the tracked values; each value's tracked set lives in the base
     * state's tracked-set list at the value's index.
     */
    private final class FloatPointExceptionRuleState extends RuleState
    {

        /**
         * Order matters: findTrackedFlotPointValue and getAllValueTrackedSets both walk this list
         * from the front.
         */
        private List<TrackedFlotPointValue> _trackedValues = new ArrayList<TrackedFlotPointValue>();

        public FloatPointExceptionRuleState(FlowPath path, ITrackedSetFactory trackedSetFactory)
        {
            super(path, trackedSetFactory);
        }

        /**
         * Renames the first tracked value whose set contains the region, and only while its name
         * is still the call dump.
         */
        public void updatePresentation(String sNewPresentation, Region targetObjectRegion)
        {
            TrackedFlotPointValue value = findTrackedFlotPointValue(targetObjectRegion);
            if (value == null)
            {
                return;
            }

            if (value._bShouldUpdatePresentation)
            {
                value._sName = sNewPresentation;
                value._bShouldUpdatePresentation = false;
            }
        }

        public void trackSuspiciousValue(List<Region> regions, int noOfOmittedElements, String sName,
            boolean bPresentationIsMethodCallDump, boolean bIsCallToConstructor)
        {
            List<TrackedSet> trackedSet = getTrackedSetsArrayList();
            TrackedFlotPointValue trackedFlotPointValue;
            // The first value takes index 0 without adding a set, so the base state's list must
            // already hold a set at index 0.
            if (_trackedValues.size() == 0)
            {
                trackedFlotPointValue = new TrackedFlotPointValue(0, noOfOmittedElements, sName,
                    bPresentationIsMethodCallDump, bIsCallToConstructor);
                _trackedValues.add(trackedFlotPointValue);
            }
            else
            {

                // Later values take the list's current size as index and then call
                // addNewTrackedSet; with one set present the new value gets index 1, so the added
                // set must land at that position.
                trackedFlotPointValue = new TrackedFlotPointValue(trackedSet.size(), noOfOmittedElements, sName,
                    bPresentationIsMethodCallDump, bIsCallToConstructor);
                _trackedValues.add(trackedFlotPointValue);
                addNewTrackedSet();
            }

            // A new value is created even when these regions are already tracked; lookups by
            // region then return the earliest one.
            getValueTrackedSet(trackedFlotPointValue).addAll(regions);
        }

        /**
         * Returns the first tracked value whose set contains the region, or null if none does.
         */
        private TrackedFlotPointValue findTrackedFlotPointValue(Region region)
        {
            for (TrackedFlotPointValue trackedValue : _trackedValues)
            {
                final TrackedSet trackedSet = getValueTrackedSet(trackedValue);
                if (trackedSet.contains(region))
                {
                    return trackedValue;
                }
            }
            return null;
        }

        public void trackNanValue(ILValue definedVariable, ILValue parameter, boolean bIsCallToIsFinite)
        {
            final Region paramRegion = USimulationStateReading.getRegion(getSimulationState(), parameter);
            final TrackedFlotPointValue trackedValue = findTrackedFlotPointValue(paramRegion);
            if (trackedValue == null)
                return;
            // The flag must be set before setNanClonedPath, which reads it through
            // getCorrectReturnValue.
            trackedValue._bIsCallToIsFinite = bIsCallToIsFinite;
            trackedValue.setNanClonedPath(getPath(), definedVariable);
        }

        public void trackInfinityValue(ILValue definedVariable, ILValue parameter, boolean bIsCallToIsFinite)
        {
            final Region paramRegion = USimulationStateReading.getRegion(getSimulationState(), parameter);
            final TrackedFlotPointValue trackedValue = findTrackedFlotPointValue(paramRegion);
            if (trackedValue == null)
                return;

            // The same shared flag is set for the infinity clone, so the last checker call decides
            // it.
            trackedValue._bIsCallToIsFinite = bIsCallToIsFinite;
            trackedValue.setInfinityClonedPath(getPath(), definedVariable);

        }

        public TrackedSet getValueTrackedSet(TrackedFlotPointValue value)
        {
            // List.get throws IndexOutOfBoundsException if the index is past the end of the
            // tracked-set list.
            return getTrackedSetsArrayList().get(value._trackedSetIndex);
        }

        public List<TrackedSet> getAllValueTrackedSets()
        {
            // A fresh list on each call, in the order of _trackedValues.
            List<TrackedSet> allValueTrackedSets = new ArrayList<TrackedSet>();
            for (TrackedFlotPointValue value : _trackedValues)
            {
                allValueTrackedSets.add(getValueTrackedSet(value));
            }
            return allValueTrackedSets;
        }

        @Override
        public IDeepCloneable deepClone(IdentityHashMap clones) throws CloneNotSupportedException
        {
            FloatPointExceptionRuleState state = (FloatPointExceptionRuleState)super.deepClone(clones);
            // Each copy gets its own TrackedFlotPointValue objects, so renames and flag changes on
            // one copy do not reach the other; their cloned FlowPath objects stay shared.
            state._trackedValues = new ArrayList<TrackedFlotPointValue>();
            for (TrackedFlotPointValue value : this._trackedValues)
            {
                state._trackedValues.add(value.getClone());
            }
            return state;
        }
    }
}
