/*
 * Walks program paths and tracks memory regions in two sets: set 0 holds tainted, unsigned regions
 * and set 1 holds signed but unsealed regions. After a method exits, tainting methods add their
 * affected regions to set 0. A signing call whose input is tainted or of a sensitive type adds its
 * output regions to set 1. A sealing call whose input is tainted or sensitive adds its output
 * regions to set 0. Before a dangerous method is entered, each affected expression is checked
 * against these sets and the sensitive-type matcher, and any hit is reported with one of the
 * rule's three message patterns.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.common.Logger;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.TrackedSet;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.URuleId;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.presentation.UExpressionDumper;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataMatchersBundle;
import com.ellelia.xtest.flowanalysis.rules.util.UAffectedElement;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.matchers.ITypeMatcher;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;
import com.ellelia.xtest.language.api.models.security.LanguageTaintedDataModelFactory;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

/**
 * Reports sensitive or tainted data passed to dangerous methods when it was not signed or not sealed
 * beforehand.
 */
public class SafelySerializeSensitiveDataRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  /**
   * These three come from the tainted-data bundle when a model factory exists; otherwise each is
   * the FALSE_MATCHER fallback.
   */
  private final IMethodCallMatcher<ModelMethodDescriptor> _taintingMethodsMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _dangerousMethodsMatcher;
  private final ITypeMatcher<?> _taintedTypeMatcher;

  /**
   * Built from the rule's model streams, one aspect each. A pre matcher picks the inputs of a
   * signing or sealing call, and a post matcher picks the regions that call produces.
   */
  private final IMethodCallMatcher<ModelMethodDescriptor> _preSignedMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _postSignedMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _preSealedMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _postSealedMatcher;

  protected SafelySerializeSensitiveDataRuleEnforcer(
      ParameterizableMap parameters,
      IRuleDescriptor ruleDescriptor,
      InputStream[] modelUrls) {
    super(parameters, ruleDescriptor);

    final IRuleDescription ruleDescription = getDescriptor().getRuleDescription();
    String originalRuleId = URuleId.getOriginalRuleId(ruleDescription);
    // Holds one slot for each of the four signed/sealed aspects filled below; the array must be
    // full before UModels.buildModel reads it.
    IModelInterpreter[] modelInterpreters = new IModelInterpreter[4];

    LanguageTaintedDataModelFactory languageTaintedDataModelFactory = FABuiltinRulesProvider.createTaintedDataModelFactory(originalRuleId);
    // Without a factory, the tainting, dangerous and type matchers fall back to FALSE_MATCHER,
    // while the signed/sealed matchers are still built from the model streams.
    if (languageTaintedDataModelFactory != null) {
      boolean addLegacyMessages = FAGlobalProperties.INSTANCE
          .isLegacyMessagesForRuleEnabled(ruleDescriptor.getRuleDescription().getRuleId());
      final TaintedDataMatchersBundle matchers = new TaintedDataMatchersBundle(
          parameters,
          languageTaintedDataModelFactory,
          addLegacyMessages);

      // initialize commands matchers:
      _taintingMethodsMatcher = matchers.getTaintingMethodsMatcher();
      _dangerousMethodsMatcher = matchers.getDangerousMethodsMatcher();
      _taintedTypeMatcher = matchers.getTaintedTypesMatcher();
    }
    else {
      Logger.INSTANCE.warn("Cannot find language tainted data model factory for: " + originalRuleId);
      _taintingMethodsMatcher = IMethodCallMatcher.FALSE_MATCHER;
      _dangerousMethodsMatcher = IMethodCallMatcher.FALSE_MATCHER;
      _taintedTypeMatcher = ITypeMatcher.FALSE_MATCHER;
    }

    modelInterpreters[0] = new SimpleModelAspectInterpreter(ModelAspectId.PRE_SIGNED_MODEL, "preSigned");
    modelInterpreters[1] = new SimpleModelAspectInterpreter(ModelAspectId.POST_SIGNED_MODEL, "postSigned");
    modelInterpreters[2] = new SimpleModelAspectInterpreter(ModelAspectId.PRE_SEALED_MODEL, "preSealed");
    modelInterpreters[3] = new SimpleModelAspectInterpreter(ModelAspectId.POST_SEALED_MODEL, "postSealed");

    // All four aspects are read from the same streams in one pass, and each matcher then takes its
    // own modeler by aspect id.
    IModelersBuilder<ModelMethodDescriptor> modelsBuilder = UModels.buildModel(modelUrls, modelInterpreters);
    _preSignedMatcher = new MethodCallMatcher(modelsBuilder.getModeler(ModelAspectId.PRE_SIGNED_MODEL));
    _postSignedMatcher = new MethodCallMatcher(modelsBuilder.getModeler(ModelAspectId.POST_SIGNED_MODEL));
    _preSealedMatcher = new MethodCallMatcher(modelsBuilder.getModeler(ModelAspectId.PRE_SEALED_MODEL));
    _postSealedMatcher = new MethodCallMatcher(modelsBuilder.getModeler(ModelAspectId.POST_SEALED_MODEL));
  }

  /**
   * Each rule state gets its own detector, and with it its own pair of tracked sets.
   */
  protected ViolationDetector createViolationDetector(RuleState state) {
    return new SssdViolationDetector(state);
  }

  //
  // INNER CLASSES
  //

  private final class SssdViolationDetector extends TraverseAllPathsBeginWithMethodLeaderViolationDetector {

    protected SssdViolationDetector(RuleState state) {
      super(state);
      // set 0: tainted (unsigned) regions, set 1: signed but unsealed regions
      while (getState().getTrackedSetsArrayList().size() < 2) {
        getState().addNewTrackedSet();
      }
    }

    @Override
    public boolean preSimulation(IPathElement pe) {
      // Checks run before the entry is simulated, so the argument regions still reflect the
      // caller's state at the call.
      if (pe instanceof MethodEntering) {
        final MethodEntering me = (MethodEntering) pe;
        final List<ISimpleExpression> restoredValues = UAffectedElement.getAffectedElements(
            _dangerousMethodsMatcher.getAssociatedObject(me.getMethodCall(), me.getTargetMethod(), getPath()
                .getSimulationState()),
            me.getMethodCall(),
            getState());

        for (ISimpleExpression expression : restoredValues) {
          String exprPresentation = UExpressionDumper.getPresentationForExpression(getPath(), expression);
          if (expression instanceof ILValue) {
            // Set 0 is tested before set 1, and each continue skips the type check, so an
            // expression gets at most one message. A tainted expression of a sensitive type, for
            // example, is reported only as unsigned.
            if (isTracked(expression, 0)) {
              // case1:
              // tainted data reaches a dangerous method without being signed:
              violateAndContinueFlow(UFormat.format(
                  SafelySerializeSensitiveDataRuleEnforcer.this.getDescriptor().getErrorMessagePatterns()[0],
                  exprPresentation));
              continue;
            }
            else if (isTracked(expression, 1)) {
              // case2:
              // signed data reaches a dangerous method without being sealed:
              violateAndContinueFlow(UFormat.format(
                  SafelySerializeSensitiveDataRuleEnforcer.this.getDescriptor().getErrorMessagePatterns()[1],
                  exprPresentation));
              continue;
            }
          }
          // Reached by non-lvalues and by lvalues found in neither set, so a plain expression of a
          // matched type is still reported with pattern 2.
          if (isSensitiveType(expression)) {
            violateAndContinueFlow(UFormat.format(
                SafelySerializeSensitiveDataRuleEnforcer.this.getDescriptor().getErrorMessagePatterns()[2],
                exprPresentation));
          }
        }
      }
      // Violations are recorded first, and the base detector then goes on with its normal handling
      // of the element.
      return super.preSimulation(pe);
    }

    @Override
    public void postSimulation(IPathElement pe) {
      // Sources, signing and sealing are applied at exit, once the call's results and affected
      // arguments are present in the simulation state.
      if (pe instanceof MethodExit) {
        final MethodExit me = (MethodExit) pe;

        // tainted source detection:
        List<ISimpleExpression> taintedValues = UAffectedElement.getAffectedElements(
            _taintingMethodsMatcher.getAssociatedObject(me.getMethodCall(), me.getTargetMethod(), getPath()
                .getSimulationState()),
            me.getMethodCall(),
            getState());
        // Each region is added to set 0, so later aliases and reference targets of these values
        // count as tainted in isTracked.
        for (Region region : UAffectedElement.getRegions(taintedValues, getState())) {
          getState().getTrackedSetsArrayList().get(0).add(region);
        }

        List<ISimpleExpression> preSignedExpressions = UAffectedElement.getAffectedElements(
            _preSignedMatcher.getAssociatedObject(me.getMethodCall(), me.getTargetMethod(), getPath()
                .getSimulationState()),
            me.getMethodCall(),
            getState());
        Set<Region> postSignedRegions = UAffectedElement.getRegions(
            UAffectedElement.getAffectedElements(
                _postSignedMatcher.getAssociatedObject(me.getMethodCall(), me.getTargetMethod(), getPath()
                    .getSimulationState()),
                me.getMethodCall(),
                getState()),
            getState());
        // Every matching input adds the whole post-signed region set to set 1, and set 0 is left
        // as it is. The original tainted value therefore still gives the unsigned message at a
        // dangerous call, while a signed result in no other set gives the unsealed message.
        for (ISimpleExpression expression : preSignedExpressions) {
          if (isTracked(expression, 0) || isSensitiveType(expression)) {
            getState().getTrackedSetsArrayList().get(1).addAll(postSignedRegions);
          }
        }

        // sealed values are still tracked as unsigned:
        List<ISimpleExpression> preSealedExpressions = UAffectedElement.getAffectedElements(
            _preSealedMatcher.getAssociatedObject(me.getMethodCall(), me.getTargetMethod(), getPath()
                .getSimulationState()),
            me.getMethodCall(),
            getState());
        Set<Region> postSealedRegions = UAffectedElement.getRegions(
            UAffectedElement.getAffectedElements(
                _postSealedMatcher.getAssociatedObject(me.getMethodCall(), me.getTargetMethod(), getPath()
                    .getSimulationState()),
                me.getMethodCall(),
                getState()),
            getState());
        // A sealing output is added to set 0 and nothing is removed from set 1. A sealed result
        // that later reaches a dangerous method therefore matches set 0 first and is reported as
        // unsigned.
        for (ISimpleExpression expression : preSealedExpressions) {
          if (isTracked(expression, 0) || isSensitiveType(expression)) {
            getState().getTrackedSetsArrayList().get(0).addAll(postSealedRegions);
          }
        }
      }
      // Runs after the tracked sets are updated, so the base detector sees the new state.
      super.postSimulation(pe);
    }

    /**
     * An lvalue counts as tracked when its region, any region referring to it, or its reference
     * target is in the chosen set. The empty-set check returns early, before any region lookup.
     */
    private boolean isTracked(ISimpleExpression expression, int index) {
      if (!(expression instanceof ILValue)) {
        return false;
      }
      ILValue lValue = (ILValue) expression;
      TrackedSet trackedSet = getState().getTrackedSetsArrayList().get(index);
      if (trackedSet.isEmpty()) {
        return false;
      }
      PathSimulationState simState = getPath().getSimulationState();
      Region reg = USimulationStateReading.getRegion(simState, lValue);
      if (reg == null) {
        return false;
      }
      if (trackedSet.contains(reg)) {
        return true;
      }
      for (Region alias : USimulationStateReading.getReferringRegions(simState, reg)) {
        if (trackedSet.contains(alias)) {
          return true;
        }
      }
      Region referenceTarget = USimulationStateReading.getReferenceTarget(simState, reg);
      if (referenceTarget != null && trackedSet.contains(referenceTarget)) {
        return true;
      }
      return false;
    }

    /**
     * Only the simple type is matched, and an expression with no simple type is never sensitive.
     */
    private boolean isSensitiveType(ISimpleExpression expression) {
      if (!(expression instanceof ITyped)) {
        return false;
      }
      ITyped typedExpr = (ITyped) expression;
      IModelType exprType = typedExpr.getType().getSimpleType();
      if (exprType != null && _taintedTypeMatcher.match(exprType)) {
        return true;
      }
      return false;
    }

  }

}
