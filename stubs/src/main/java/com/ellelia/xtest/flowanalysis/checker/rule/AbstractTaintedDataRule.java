/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: tainted-data and bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataMatchersBundle;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;

/**
 * The base of the tainted-data rules: the models of the rule's factory, the security parameters
 * of the test configuration (which sources of tainted data count) and the matchers built from
 * both. PLAIN STAND-IN: following tainted data along the paths is the engine's own logic, which
 * is not rebuilt (see TaintedDataRuleEnforcer).
 */
public abstract class AbstractTaintedDataRule extends CompositeRule {

  private static final String _NUMERICAL_DATA_NOT_TAINTED = "isNumericalDataNotTainted"; //$NON-NLS-1$
  private static final String _VALIDATING_METHODS = "validatingMethods"; //$NON-NLS-1$

  private final boolean _bNumericalDataTainted;

  protected AbstractTaintedDataRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    this( sAnalyzerId, ruleDescription, true );
  }

  /**
   * @param bNumericalDataTainted false when numbers never count as tainted data for the rule
   */
  protected AbstractTaintedDataRule( String sAnalyzerId, IRuleDescription ruleDescription, boolean bNumericalDataTainted ) {
    super( sAnalyzerId, ruleDescription );
    _bNumericalDataTainted = bNumericalDataTainted;
  }

  /**
   * The models of tainting, validating and dangerous methods of the rule.
   */
  protected abstract AbstractTaintedDataModelFactory getFactory();

  /**
   * Adds the security parameters that the rule reads from the test configuration.
   */
  protected abstract void setDefaultSecurityParameters( ParameterizableMap params );

  @Override
  protected ParameterizableMap getRuleParametersMap() {
    ParameterizableMap params = super.getRuleParametersMap();
    setDefaultSecurityParameters( params );
    if( !_bNumericalDataTainted ) {
      params.setBooleanValue( _NUMERICAL_DATA_NOT_TAINTED, true );
    }
    return params;
  }

  protected TaintedDataMatchersBundle getMatchersBundle( ParameterizableMap params ) {
    boolean bLegacyMessages = FAGlobalProperties.INSTANCE.isLegacyMessagesForRuleEnabled( getRuleDescription().getRuleId() );
    return new TaintedDataMatchersBundle( params, getFactory(), bLegacyMessages );
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    return new TaintedDataRuleEnforcer( getMatchersBundle( params ), params, this );
  }

  /**
   * The security parameters of the described rule read from the test configuration: a switch per
   * source of tainted data, the validating methods, and (when asked) whether numbers are tainted.
   */
  public static ParameterizableMap getParameters( String sAnalyzerId, IRuleDescription ruleDescription, boolean bNumericalDataNotTainted ) {
    Rule rule = new ParametersRule( sAnalyzerId, ruleDescription );
    ParameterizableMap params = new ParameterizableMap();
    for( TaintedDataCategory category : TaintedDataCategory.findAllCategories( TaintedDataCategory.TAINTED_DATA_SOURCES_MATCHER,
                                                                              UModels.getTaintedDataCategoryEnums() ) ) {
      RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, category.getId() );
    }
    RuleTestConfigParamsReader.addListParamFromTestConfig( rule, params, _VALIDATING_METHODS, false );
    if( bNumericalDataNotTainted ) {
      RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, _NUMERICAL_DATA_NOT_TAINTED );
    }
    return params;
  }

  /**
   * A described rule whose parameters are read without the rule being enforced.
   */
  private static final class ParametersRule extends Rule {

    ParametersRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
      super( sAnalyzerId, ruleDescription );
    }

    @Override
    public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
      throw new UnsupportedOperationException( "only the parameters of the rule are read" ); //$NON-NLS-1$
    }
  }
}
