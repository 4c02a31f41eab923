/*
 * Flags calls to methods that the loaded models mark as dangerous when any argument region is
 * missing from the tracked set; this detector adds regions to that set only for values handled by
 * validating methods. The constructor builds the matchers from the model streams and the rule
 * parameters. The detector then reacts in postSimulation to each simulated method entry and exit.
 * At entry it first checks a dangerous call's arguments and then records the arguments of
 * validating calls; at exit it records the exit-side expressions of validating calls. A violation
 * carries a deep copy of the path state and a message listing the unvalidated 1-based argument
 * positions.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.common.clone.UDeepCloning;
import com.ellelia.xtest.common.matchers.FalseMatcher;
import com.ellelia.xtest.flowanalysis.FAExtensions;
import com.ellelia.xtest.flowanalysis.analyser.FinishedFlowPath;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.ArrayRegion;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.ScalarRegion;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.IntegerConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.checker.rule.ParameterizableCustomTaintedDataRule;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.ruleengine.Violation;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.State;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.security.CompositeTaintedDataModelFactory;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataMatchersBundle;
import com.ellelia.xtest.flowanalysis.rules.util.UAffectedElement;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.UFlags;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.models.IElementInfo;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UElementInfo;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EncapsulateDangerousMethodArgumentsRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  /**
   * Resolves a call to its dangerous-method model descriptor; a non-null result starts the
   * argument check.
   */
  private final IMethodCallMatcher<ModelMethodDescriptor> _dangerousMethodsMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _validatingMethodsMatcher;
  /**
   * Built from the "unwantedDangerousMethods" list parameter; a match skips the argument check
   * even for a dangerous call.
   */
  private final AbstractMethodMatcher<?> _unwantedDangerousMethodMatcher;
  /**
   * Built from the "unwantedEACM" aspect of the same model streams; a match also skips the check.
   */
  private final IMethodCallMatcher<ModelMethodDescriptor> _unwantedDangerousModelMethodsMatcher;
  /**
   * Decide which kinds of dangerous calls turn into violations; setParameterizedFields overwrites
   * both initial values in every branch.
   */
  boolean _bFlagOnConstructors = true;
  boolean _bFlagOnMethods = true;

  public EncapsulateDangerousMethodArgumentsRuleEnforcer(ParameterizableMap params, IRuleDescriptor descriptor,
    InputStream[] modelUrls) {
    super(params, descriptor);
    boolean bLegacyMessage = FAGlobalProperties.INSTANCE
      .isLegacyMessagesForRuleEnabled(descriptor.getRuleDescription().getRuleId());
    // The bundle is used here only for its validating-method matcher; the legacy-message setting
    // is looked up by this rule's id.
    TaintedDataMatchersBundle matchersBundle = new TaintedDataMatchersBundle(params, getTaintedDataFactory(),
      bLegacyMessage);
    _validatingMethodsMatcher = matchersBundle.getValidationMethodsMatcher();

    // Both interpreters read the same model streams, so one builder yields the dangerous and the
    // unwanted modelers, each fetched by its aspect id.
    IModelInterpreter[] aModelInterpreters = new IModelInterpreter[2];
    aModelInterpreters[0] = new SimpleModelAspectInterpreter(ModelAspectId.DANGEROUS_METHOD_MODEL, "dangerous"); //$NON-NLS-1$
    aModelInterpreters[1] = new SimpleModelAspectInterpreter(ModelAspectId.UNWANTED_METHOD_MODEL, "unwantedEACM"); //$NON-NLS-1$
    IModelersBuilder<ModelMethodDescriptor> builder = UModels.buildModel(modelUrls, aModelInterpreters);

    _dangerousMethodsMatcher = new MethodCallMatcher<>(builder.getModeler(ModelAspectId.DANGEROUS_METHOD_MODEL));
    _unwantedDangerousModelMethodsMatcher = new MethodCallMatcher<>(
      builder.getModeler(ModelAspectId.UNWANTED_METHOD_MODEL));

    // Reads the rule parameters through getRuleParameters, so it runs after the superclass
    // constructor has received them.
    setParameterizedFields();
    List<IElementInfo> unwantedDangerousMethods = params.getListValue("unwantedDangerousMethods"); //$NON-NLS-1$
    _unwantedDangerousMethodMatcher = UElementInfo.composeMethodMatcher(ModelAspectId.USER_METHODS,
      unwantedDangerousMethods, null, "", FAExtensions.getXmlModelElementFactory()); //$NON-NLS-1$
  }

  /**
   * Maps "elementsToFlag" onto the two flags: "CONSTRUCTORS" and any unrecognised value flag
   * constructors only, "METHODS" flags methods only, and "ALL" flags both. A null value makes the
   * String switch throw NullPointerException.
   */
  private final void setParameterizedFields() {
    String parameterValue = getRuleParameters().getStringValue("elementsToFlag"); //$NON-NLS-1$
    switch (parameterValue) {
    case "CONSTRUCTORS": //$NON-NLS-1$
            _bFlagOnConstructors = true;
            _bFlagOnMethods = false;
            break;

    case "ALL": //$NON-NLS-1$
            _bFlagOnConstructors = true;
            _bFlagOnMethods = true;
            break;
            
    case "METHODS": //$NON-NLS-1$
            _bFlagOnConstructors = false;
            _bFlagOnMethods = true;
            break;

    default:
            _bFlagOnConstructors = true;
            _bFlagOnMethods = false;
            break;
    }
  }

  @Override
  protected ViolationDetector createViolationDetector(RuleState state) {
    return new EncapsulateDangerousMethodArgumentsViolationDetector(state);
  }

  private class EncapsulateDangerousMethodArgumentsViolationDetector
    extends TraverseAllPathsBeginWithMethodLeaderViolationDetector {

    protected EncapsulateDangerousMethodArgumentsViolationDetector(RuleState ruleState) {
      super(ruleState);
    }

    /**
     * Picks one of six message patterns: 0 to 2 for methods and 3 to 5 for constructors, which are
     * shifted by three. One flagged argument of a one-parameter method uses pattern 0 or 3 with
     * only the name. One flagged argument otherwise uses 1 or 4 with its position, and several use
     * 2 or 5 with a joined list. The list must not be empty, because it.next() is called
     * unguarded.
     */
    private final String createViolationMessage(List<Integer> violParams, IModelMethod modelMethod,
      boolean isConstructor, int iNumberOfParameters) {
      int iConstructorShift = 3 * (isConstructor ? 1 : 0);
      if (violParams.size() == 1) {
        if (iNumberOfParameters == 1) {
          return UFormat.format(getDescriptor().getErrorMessagePatterns()[0 + iConstructorShift],
            modelMethod.getName());
        }
        return UFormat.format(getDescriptor().getErrorMessagePatterns()[1 + iConstructorShift], violParams.get(0),
          modelMethod.getName());
      }
      // Joins the positions with commas and a final " and ": for [1, 3, 4] it appends 1, then ",
      // 3" because 4 still follows, then " and 4", giving "1, 3 and 4".
      StringBuilder sb = new StringBuilder();
      Iterator<Integer> it = violParams.iterator();
      sb.append(it.next());
      while (it.hasNext()) {
        Integer index = it.next();
        sb.append(it.hasNext() ? ", " : " and "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(index);
      }
      return UFormat.format(getDescriptor().getErrorMessagePatterns()[2 + iConstructorShift], sb.toString(),
        modelMethod.getName());
    }

    /**
     * Adds a position for each variadic array element whose key is an integer constant and whose
     * region is not tracked. The index is the varargs parameter's own position, so with index 2
     * the element keys 0 and 1 give positions 2 and 3. Elements under non-constant keys are never
     * reported.
     */
    private void handleArrayRegion(ArrayRegion arrayRegion, int index, List<Integer> violParams) {
      for (Value v : arrayRegion.getSubRegionKeys()) {
        if (v instanceof IntegerConstant) {
          Region elementRegion = arrayRegion.getElementRegion(v);
          if (elementRegion != null && !getState().getDefaultTrackedSet().contains(elementRegion)) {
            violParams.add(index + ((IntegerConstant)v).getNumber().intValue());
          }
        }
      }
    }

    private void handleMethodEntering(MethodEntering methodEntering) {
      PathSimulationState simulationState = getState().getSimulationState();
      IModelMethod modelMethod = methodEntering.getMethodCall().getTargetMethod();
      ModelMethodDescriptor dangerousMethodDescription = _dangerousMethodsMatcher
        .getAssociatedObject(methodEntering.getMethodCall(), methodEntering.getTargetMethod(), getPath().getSimulationState());
      // Only dangerous calls matched by neither unwanted matcher are checked.
      if (dangerousMethodDescription != null) {

        if (!_unwantedDangerousMethodMatcher.match(modelMethod)
          && !_unwantedDangerousModelMethodsMatcher.match(methodEntering.getMethodCall(), modelMethod)) {

          // Collects one region per affected argument of the call, in argument order.
          List<Region> paramRegions = new LinkedList<>();
          for (ISimpleExpression expression : UAffectedElement.getAffectedElements(dangerousMethodDescription,
            methodEntering.getMethodCall(), false, false, true, getState())) {
            Region region = UAffectedElement.getRegion(expression, getState());
            // A null entry keeps the positions of the later arguments.
            paramRegions.add(region);
          }

          // Positions are 1-based and advance once per entry, null entries included, so reported
          // numbers follow the call's argument order.
          int index = 1;
          List<Integer> violParams = new LinkedList<>();
          int addParamRegionsSize = 0;
          for (Region paramRegion : paramRegions) {
            if (paramRegion == null) {
              index++;
              continue;
            }

            // Enumerate regions inside of variadic arguments array
            if (index == methodEntering.getMethodCall().getParameters().length
              && UFlags.isVarargs(modelMethod.getFlags()) && paramRegion instanceof ScalarRegion) {
              // For the last argument of a varargs method, when that argument is a scalar
              // reference, the elements of its target array are checked one by one instead of the
              // reference itself. addParamRegionsSize swaps that one slot for the element count:
              // an array with three keys gives -1 + 3 = 2, so a two-argument call reports four
              // parameters. A target that is not an ArrayRegion leaves -1.
              Region array = USimulationStateReading.getReferenceTarget(simulationState, paramRegion);
              addParamRegionsSize = -1;

              if (array instanceof ArrayRegion) {
                ArrayRegion arrayRegion = (ArrayRegion)array;
                addParamRegionsSize += arrayRegion.getSubRegionKeys().size();
                handleArrayRegion(arrayRegion, index, violParams);
              }
              // Skips the index increment, since handleArrayRegion has already numbered the
              // elements from this position.
              continue;
            } else if (!getState().getDefaultTrackedSet().contains(paramRegion)) {
              violParams.add(index);
            }

            index++;
          }

          if (!violParams.isEmpty()) {
            // The path starts at this call and gets a deep copy of the state, so later simulation
            // along the path cannot change what the violation recorded.
            FlowPath fpath = new FlowPath(methodEntering);
            fpath.setState((State)UDeepCloning.getClone(getState()));
            FinishedFlowPath path = new FinishedFlowPath(fpath);
            boolean isConstructor = UFlags.isConstructor(modelMethod.getFlags());

            // && binds tighter than ||, so this reads as a flagged constructor or a flagged
            // method; for the other kind the check runs but no violation is added.
            if (isConstructor && _bFlagOnConstructors || !isConstructor && _bFlagOnMethods) {
              // The parameter count given to the message is the number of argument regions plus
              // the variadic adjustment. That count decides between the name-only and the
              // positional single-argument pattern.
              Violation violation = new Violation(path, path.getFlowPath().getFirstElementPointer(),
                EncapsulateDangerousMethodArgumentsRuleEnforcer.this,
                createViolationMessage(violParams, modelMethod, isConstructor, paramRegions.size() + addParamRegionsSize), 'P');
              addViolation(violation);
            }
          }
        }

      }
      // Runs after the dangerous check, so a call that is both dangerous and validating has its
      // arguments checked before they are marked tracked. Only ILValue expressions are resolved to
      // regions and added.
      ModelMethodDescriptor matchedMethod = _validatingMethodsMatcher.getAssociatedObject(methodEntering.getMethodCall(),
        methodEntering.getTargetMethod(), getPath().getSimulationState());
      if (matchedMethod != null) {
        UAffectedElement.getAffectedElements(matchedMethod, methodEntering.getMethodCall(), false, true, true, getState());
        List<ISimpleExpression> validatedExpressions = UAffectedElement.getAffectedElements(matchedMethod,
          methodEntering.getMethodCall(), false, true, true, getState());
        for (ISimpleExpression taintedExpression : validatedExpressions) {
          if (taintedExpression instanceof ILValue) {
            ILValue lval = (ILValue)taintedExpression;
            Region parameterRegion = USimulationStateReading.getRegion(simulationState, lval);
            addTracked(parameterRegion);
          }
        }
      }
    }

    private void handleMethodExit(MethodExit methodExit) {
      PathSimulationState simulationState = getState().getSimulationState();

      // At exit, the validating model's exit-side expressions are resolved against the current
      // state and tracked when they yield a region, so later dangerous calls accept those values.
      ModelMethodDescriptor validationMatchedMethod = _validatingMethodsMatcher.getAssociatedObject(methodExit.getMethodCall(),
        methodExit.getTargetMethod(), getPath().getSimulationState());
      if (validationMatchedMethod != null) {
        List<ISimpleExpression> validatedExpressions = UAffectedElement.getAffectedElements(validationMatchedMethod,
          methodExit.getMethodCall(), true, false, false, getState());
        for (ISimpleExpression validatedExpression : validatedExpressions) {
          if (validatedExpression instanceof ILValue) {
            ILValue lval = (ILValue)validatedExpression;
            Region returnedRegion = USimulationStateReading.getRegion(simulationState, lval);
            if (returnedRegion != null) {
              addTracked(returnedRegion);
            }
          }
        }
      }
    }

    /**
     * Calls the base handling first, then sends method entries and exits to their handlers; other
     * path elements get no extra handling here.
     */
    @Override
    public void postSimulation(IPathElement element) {
      super.postSimulation(element);
      if (element instanceof MethodEntering) {
        handleMethodEntering((MethodEntering)element);
      } else if (element instanceof MethodExit) {
        handleMethodExit((MethodExit)element);
      }
    }
  }

  /**
   * Combines the custom tainted-data factory with the language factory built over FalseMatcher;
   * the constructor uses it to build the matchers bundle.
   */
  private AbstractTaintedDataModelFactory getTaintedDataFactory() {
    return new CompositeTaintedDataModelFactory(new AbstractTaintedDataModelFactory[]{
      ParameterizableCustomTaintedDataRule.getCustomFactory(),
      UModels.getTaintedDataModelFactory(FalseMatcher.INSTANCE)
    });
  }
}
