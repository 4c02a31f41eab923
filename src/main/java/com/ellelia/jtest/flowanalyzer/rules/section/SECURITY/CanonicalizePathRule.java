/*
 * Declares the composite security rule that pairs CanonicalizePathRuleEnforcer with the
 * canonical-path model and turns on the validating-security parameter in its configuration.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.jtest.flowanalyzer.rules.utils.RuleParametersUtils;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

public class CanonicalizePathRule extends CompositeRule {

  public CanonicalizePathRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }
  
  @Override
  public String[] getErrorMessagePatterns(){
    // Exactly one pattern; the enforcer formats index 0 of this array with the text of the flagged
    // expression.
    return new String[] { Messages.CANPATH_ERROR_MESSAGE };
  }

  /**
   * Initialised after the super constructor returns, so it is set before getEnforcer can be called
   * on a constructed rule; the same array goes to each enforcer.
   */
  final private InputStream[] _modelUrls = new InputStream[]{
    FABuiltinRulesProvider.getModelStream( "bd-security-canpath.xml" ) //$NON-NLS-1$
  };
  
  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ){
    return new CanonicalizePathRuleEnforcer( params, this, _modelUrls );
  }

  @Override
  public String getDefaultPointMessage(){
    return Messages.CANPATH_DEFAULT_POINT_MESSAGE;
  }

  @Override
  public String getDefaultCauseMessage(){
    return Messages.CANPATH_DEFAULT_CAUSE_MESSAGE;
  }

  @Override
  protected ParameterizableMap getRuleParametersMap(){
    ParameterizableMap params = super.getRuleParametersMap();
    // Forces the validating-security parameter to true in every map this rule produces.
    RuleParametersUtils.setValidatingSecurityParameter( this, params, true );
    return params;
  }
 
}
