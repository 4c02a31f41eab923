/*
 * Copies security-related settings from the test configuration into a rule's static parameter map
 * through RuleTestConfigParamsReader. The main method adds one boolean flag per tainted-data
 * source category, the validatingMethods list and an optional numerical-data flag. The rule's
 * original id decides two exceptions: the reflection source is skipped for BD.SECURITY.TDRFL, and
 * the zip-entry source is added only for BD.SECURITY.TDFNAMES. A second method adds only the
 * validatingMethods list, with defaults chosen by the caller. Both methods work by changing the
 * passed map and return nothing.
 */
package com.ellelia.jtest.flowanalyzer.rules.utils;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.checker.rule.RuleTestConfigParamsReader;
import com.ellelia.xtest.flowanalysis.rules.URuleId;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;

public class RuleParametersUtils {

  private RuleParametersUtils() {
    // class only contains static members
  }

  /**
   * Sets security parameters (tainted data sources, "validatingMethods",
   * optionally "isNumericalDataNotTainted") for the given rule from the
   * test configuration.
   *
   * @param rule
   *          rule to set parameter values
   * @param params
   *          the static parameters collection to configure
   * @param bNumericalDataNotTainted
   *          whether to add the "isNumericalDataNotTainted" parameter
   */
  public static void setDefaultJtestSecurityParameters( Rule rule, ParameterizableMap params, boolean bNumericalDataNotTainted ) {
    final IRuleDescription ruleDescription = rule.getRuleDescription();
    // Both id-specific branches below compare against this original id, not against any other id
    // the rule may carry.
    final String sOriginalRuleId = URuleId.getOriginalRuleId( ruleDescription );

    // Each call looks up one boolean in the test configuration, keyed by the category id, and adds
    // it to params for this rule.
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_FILES.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_GUI.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_PIPES.getId() );
    if (!"BD.SECURITY.TDRFL".equals(sOriginalRuleId)) {
      //BD.SECURITY.TDRFL rule should not have Reflection as tainted data source.
      RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_REFLECTION.getId() );
    }

    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_REMOTE.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_SQL.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_SERVLET.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_STREAMS.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_SYSTEM.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_SPRING_PROPERTIES.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_JMS.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_CONSOLE.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_NATIVE.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_STRUTS_FORMS.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_NETWORK.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_SOCKET.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_ENTRY_POINT.getId() );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_SPRING_HTTP_REQUESTS.getId() );

    // The final false is the same flag that setValidatingSecurityParameter exposes as its defaults
    // argument, so this method always uses false.
    RuleTestConfigParamsReader.addListParamFromTestConfig( rule, params, "validatingMethods", false );

    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_REMOTE_PARAMETER.getId() );

    // Only callers that pass true get the numerical-data flag; for everyone else it stays absent
    // from params.
    if ( bNumericalDataNotTainted ) {
      RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, "isNumericalDataNotTainted" );
    }

    // Taken together with the reflection check above: TDFNAMES gains zip entries, TDRFL loses
    // reflection, and every other rule id gets reflection but not zip entries.
    if ( "BD.SECURITY.TDFNAMES".equals(sOriginalRuleId) ) {
      RuleTestConfigParamsReader.addBooleanParamFromTestConfig( rule, params, TaintedDataCategory.TAINTED_DATA_SOURCE_ZIPENTRY.getId() );
    }
  }

  /**
   * Adds only the validatingMethods list and forwards the caller's defaults flag to the reader,
   * where setDefaultJtestSecurityParameters always passes false.
   */
  public static void setValidatingSecurityParameter( Rule rule, ParameterizableMap params, boolean defaults ) {
    RuleTestConfigParamsReader.addListParamFromTestConfig( rule, params, "validatingMethods", defaults );
  }
}
