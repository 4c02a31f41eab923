/*
 * Defines a flow-analysis rule that reports use of a resource after it has been freed, supplying
 * its messages, its enforcer and the two boolean options that tune it. getRuleParametersMap loads
 * the comparingWithNull and comparingWithReference flags from the test configuration, and
 * getEnforcer reads the same keys back to build a FreedResourceParameters object. That object
 * feeds an anonymous FreedResourceUseRuleEnforcer built on the open-resource XML models. The
 * enforcer's deallocation matcher is replaced by one that takes default values from the
 * DefaultValuesFactory singleton.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.RES;

import com.ellelia.jtest.flowanalyzer.internal.analysers.DefaultValuesFactory;
import com.ellelia.jtest.flowanalyzer.rules.Messages;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.cfg.factory.IDefaultValuesFactory;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.checker.rule.RuleTestConfigParamsReader;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.forward.FreedResourceUseRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.leaks.ClosingResourceParameters;
import com.ellelia.xtest.flowanalysis.rules.leaks.ResourceParameters;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;

public final class FreedResourceUsageRule extends Rule {
  
  public FreedResourceUsageRule(String sAnalyzerId, IRuleDescription ruleDescription ) {
    super(sAnalyzerId, ruleDescription);
  }
  
  @Override
  public String getDefaultCauseMessage(){
    return Messages.FREED_RESOURCE_USE_RULE_SOURCE;
  }

  @Override
  public String getDefaultPointMessage(){
    return Messages.FREED_RESOURCE_USE_RULE_POINT;
  }

  @Override
  public IRuleEnforcer getEnforcer(final ParameterizableMap params){
    // The null-comparison flag becomes the first constructor argument (the "zero" setting) and the
    // reference-comparison flag the second (the "pointer" setting); swapping them would silently
    // swap the two options.
    final FreedResourceParameters resParams = new FreedResourceParameters(
      params.getBooleanValue(COMPARING_WITH_NULL_KEY_NAME), params.getBooleanValue(COMPARING_WITH_REFERENCE_KEY_NAME));
    // The same resParams object is passed as the enforcer's parameters and also supplies the
    // modelers builder, so both see the same flags.
    return new FreedResourceUseRuleEnforcer(params, this, resParams, resParams.getModelersBuilder(UModels.getXmlModels(ModelAspectId.OPEN_RESOURCE_MODEL))) {
      @Override
      protected IResourceDeallocationMatcher getResourceDeallocationMatcher(ResourceParameters params, IModelersBuilder modelBuilder) {
        // The matcher receives this enforcer and whatever builder the enforcer hands in; its only
        // customisation is where default values come from.
        return new ManagedDeallocationMatcher(this, modelBuilder) {
          @Override
          public IDefaultValuesFactory getDefaultValuesFactory() {
            return DefaultValuesFactory.getInstance();
          }
        };
      }
    };
  };

  @Override
  public String[] getErrorMessagePatterns(){
    return new String[] { Messages.FREED_RESOURCE_USE_RULE_MESSAGE };
  }

  @Override
  public String getTrackedVariablesMessage(){
    return Messages.FREED_RESOURCE_USE_RULE_VALUE;
  }

  /**
   * Configuration keys shared by getRuleParametersMap, which loads them, and getEnforcer, which
   * reads them as booleans.
   */
  public static final String COMPARING_WITH_NULL_KEY_NAME       = "comparingWithNull"; //$NON-NLS-1$
  public static final String COMPARING_WITH_REFERENCE_KEY_NAME = "comparingWithReference"; //$NON-NLS-1$
  
  @Override
  protected ParameterizableMap getRuleParametersMap(){
    ParameterizableMap map = super.getRuleParametersMap();
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig(this, map, COMPARING_WITH_NULL_KEY_NAME);
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig(this, map, COMPARING_WITH_REFERENCE_KEY_NAME);
    return map;
  }
  
  /**
   * Non-static inner class holding the rule's reporting switches; the two comparison flags come
   * from configuration, while duplicated-freeing and self-reference reporting are fixed off
   * whatever the configuration says.
   */
  public class FreedResourceParameters extends ClosingResourceParameters
  implements FreedResourceUseRuleEnforcer.IParameters, FreedResourceUseRuleEnforcer.IManagedResourceParameters {
    
    private final boolean _bReportComparingWithZeroEnabled;
    private final boolean _bReportComparingWithPointerEnabled;
    
    public FreedResourceParameters(boolean bReportComparingWithZeroEnabled, boolean bReportComparingWithPointerEnabled) {
      super(null);
      _bReportComparingWithZeroEnabled = bReportComparingWithZeroEnabled;
      _bReportComparingWithPointerEnabled = bReportComparingWithPointerEnabled;
    }

    public boolean isReportComparingWithPointerEnabled() {
      return _bReportComparingWithPointerEnabled;
    }
    
    public boolean isReportComparingWithZeroEnabled() {
      return _bReportComparingWithZeroEnabled;
    }
    
    public boolean isReportDuplicatedFreeingEnabled() {
      return false;
    }
    
    public boolean isReportSelfReferenceUsageEnabled() {
      return false;
    }
  }
}
