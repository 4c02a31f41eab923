/*
 * Extends the non-numeric tainted-data rule with one extra boolean parameter. It is keyed by the
 * id of the files tainted-data-source category and read from the test configuration. Every
 * parameter from the parent's map is kept.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.RuleTestConfigParamsReader;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;

public class ParameterizableJavaFilesTaintedDataRule extends ParameterizableNonNumericJavaTaintedDataRule {

  public ParameterizableJavaFilesTaintedDataRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  protected ParameterizableMap getRuleParametersMap() {
    ParameterizableMap result = super.getRuleParametersMap();
    // Adds to the map the parent just built, with false passed as the final argument.
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( this, result,
        TaintedDataCategory.TAINTED_DATA_SOURCE_FILES.getId(), false );
    return result;
  }
}
