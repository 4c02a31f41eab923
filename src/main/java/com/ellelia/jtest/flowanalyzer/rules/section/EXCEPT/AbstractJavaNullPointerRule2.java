/*
 * Holds the settings shared by the Java null-pointer rules. These are the default point message,
 * extra parameters read from the test configuration, and the default list of library methods that
 * count as null checks.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.EXCEPT;

import com.ellelia.jtest.flowanalyzer.rules.Messages;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.AbstractNullPointerRule2;
import com.ellelia.xtest.flowanalysis.checker.rule.RuleTestConfigParamsReader;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public abstract class AbstractJavaNullPointerRule2 extends AbstractNullPointerRule2 {

  protected AbstractJavaNullPointerRule2( final String sAnalyzerId, final IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }
  
  public String getDefaultPointMessage() {
    return Messages.CodingStandardsFARuleProvider_NPE_POINT;
  }
  
  @Override
  protected ParameterizableMap getRuleParametersMap() {
    // Starts from the parent's map and adds four entries read from the test configuration. The
    // first is the potentialNullReturners method list, with "" and true given to the reader. The
    // other three are boolean flags, each with false as the value given to the reader.
    ParameterizableMap result = super.getRuleParametersMap();
    RuleTestConfigParamsReader.addMethodsListParamFromTestConfig( this, result, POTENTIAL_NULL_RETURNERS, "", true );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( this, result, PARAM_METHODS_CERTAIN_CAN_RETURN_NULL, false );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( this, result, PARAM_METHODS_POSSIBLE_CAN_RETURN_NULL, false );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( this, result, PARAM_COLLECTIONS_METHODS_CAN_RETURN_NULL, false );
    return result;
  }
  
  protected String getDefaultNullCheckingMethodsValue() {
    // Java specific null checking methods
    return "active=true|valueReturnedWhenParameterIsNull=true|name=isNull|type=java.util.Objects|paramsn=*|"
         + "defsInSubClasses=true|;"
         + "active=true|valueReturnedWhenParameterIsNull=false|name=nonNull|type=java.util.Objects|paramsn=*|"
         + "defsInSubClasses=true|;"
         + "active=true|valueReturnedWhenParameterIsNull=true|name=isEmpty|type=regex:org.apache.commons.lang(3)?.StringUtils|paramsn=*|"
         + "defsInSubClasses=true|;"
         + "active=true|valueReturnedWhenParameterIsNull=false|name=isNotEmpty|type=regex:org.apache.commons.lang(3)?.StringUtils|paramsn=*|"
         + "defsInSubClasses=true|;"
         + "active=true|valueReturnedWhenParameterIsNull=true|name=isBlank|type=regex:org.apache.commons.lang(3)?.StringUtils|paramsn=*|"
         + "defsInSubClasses=true|;"
         + "active=true|valueReturnedWhenParameterIsNull=false|name=isNotBlank|type=regex:org.apache.commons.lang(3)?.StringUtils|paramsn=*|"
         + "defsInSubClasses=true|;"
         + "active=true|valueReturnedWhenParameterIsNull=false|name=hasLength|type=org.springframework.util.StringUtils|paramsn=*|"
         + "defsInSubClasses=true|;"
         + "active=true|valueReturnedWhenParameterIsNull=false|name=hasText|type=org.springframework.util.StringUtils|paramsn=*|"
         + "defsInSubClasses=true|;";
  }
  
  /**
   * Keys under which getRuleParametersMap stores the values it reads from the test configuration.
   */
  public static final String POTENTIAL_NULL_RETURNERS = "potentialNullReturners";
  public static final String PARAM_COLLECTIONS_METHODS_CAN_RETURN_NULL = "collectionsMethodsCanReturnNull";
  public static final String PARAM_METHODS_CERTAIN_CAN_RETURN_NULL = "methodsCertainCanReturnNull";
  public static final String PARAM_METHODS_POSSIBLE_CAN_RETURN_NULL = "methodsPossibleCanReturnNull";
}
