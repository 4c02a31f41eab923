/*
 * Declares the composite security rule that flags dangerous method or constructor arguments. It
 * pairs EncapsulateDangerousMethodArgumentsRuleEnforcer with the global security model and loads
 * three settings from the test configuration.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.jtest.flowanalyzer.rules.Messages;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.RuleTestConfigParamsReader;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

public class EncapsulateDangerousMethodArgumentsRule extends CompositeRule {

  public EncapsulateDangerousMethodArgumentsRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId,ruleDescription );
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ){
    return new EncapsulateDangerousMethodArgumentsRuleEnforcer( params, this, _modelUrls );
  }
  
  @Override
  public String[] getErrorMessagePatterns(){
    // Six patterns: one-argument, numbered one-argument and many-argument messages for methods,
    // followed by the same three for constructors.
    return new String[] {
      Messages.VALIDATE_ARGUMENT_ONE,
      Messages.VALIDATE_ARGUMENT_ONE_NUM,
      Messages.VALIDATE_ARGUMENTS_MANY,
      Messages.VALIDATE_CONSTR_ARGUMENT_ONE,
      Messages.VALIDATE_CONSTR_ARGUMENT_ONE_NUM,
      Messages.VALIDATE_CONSTR_ARGUMENTS_MANY
    };
  }

  @Override
  public String getDefaultCauseMessage(){
    // The cause and point texts are the same message.
    return Messages.VALIDATE_POINT;
  }

  @Override
  public String getDefaultPointMessage(){
    return Messages.VALIDATE_POINT;
  }

  /**
   * Package-private and built at construction from the global model store rather than the
   * rule-local one; every enforcer receives this same array.
   */
  final InputStream[] _modelUrls = new InputStream[]{
    FABuiltinRulesProvider.getGlobalModelStream( "bd-security.xml" ) //$NON-NLS-1$
  };
  
  /**
   * Key selecting what to flag; CONSTRUCTORS, METHODS and ALL are its named values.
   */
  public static final String PARAM_ELEMENTS_TO_FLAG = "elementsToFlag"; //$NON-NLS-1$
  public static final String PARAM_VAL_CONSTRUCTORS = "CONSTRUCTORS"; //$NON-NLS-1$
  public static final String PARAM_VAL_METHODS = "METHODS"; //$NON-NLS-1$
  public static final String PARAM_VAL_ALL = "ALL";//$NON-NLS-1$

  public static final String PARAM_UNWANTED_DANGEROUS_METHODS  = "unwantedDangerousMethods"; //$NON-NLS-1$
  @Override
  protected ParameterizableMap getRuleParametersMap(){
    final ParameterizableMap params = super.getRuleParametersMap();
    // elementsToFlag is read as a plain value, while the unwanted-dangerous-methods and
    // validatingMethods keys are read as method lists, both with the flag false.
    RuleTestConfigParamsReader.addParamFromTestConfig( this, params, PARAM_ELEMENTS_TO_FLAG );
    RuleTestConfigParamsReader.addMethodsListParamFromTestConfig( this, params, PARAM_UNWANTED_DANGEROUS_METHODS, false );
    RuleTestConfigParamsReader.addMethodsListParamFromTestConfig( this, params, "validatingMethods", false ); //$NON-NLS-1$
    return params;
  }

}
