/*
 * Describes the privileged-area security rule. It supplies the message texts and gives each
 * enforcer the same model stream array, loaded from the built-in provider when the rule object is
 * created. PermissionAreaRuleEnforcer uses that model to recognise privileged calls and
 * string-building calls. The rule's parameter map is the inherited one with the Jtest security
 * defaults added using the flag true.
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

/**
 * Reports tainted values that are used inside privileged (doPrivileged) blocks.
 */
public class PermissionAreaRule extends CompositeRule {

  /**
   * Built once per rule instance as the object is constructed; every call to getEnforcer passes
   * this same array.
   */
  private final InputStream[] _modelUrls = new InputStream[] { FABuiltinRulesProvider.getModelStream( "bd-security-privil.xml" ) };

  public PermissionAreaRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public String[] getErrorMessagePatterns() {
    return new String[] { Messages.PRIVIL_ERROR_MESSAGE };
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap parameters ) {
    return new PermissionAreaRuleEnforcer( parameters, this, _modelUrls );
  }

  @Override
  public String getDefaultPointMessage() {
    return Messages.PRIVIL_DEFAULT_POINT_MESSAGE;
  }

  @Override
  public String getDefaultCauseMessage() {
    return Messages.PATH_START_POINT;
  }

  @Override
  protected ParameterizableMap getRuleParametersMap() {
    ParameterizableMap parameters = super.getRuleParametersMap();
    // Defaults are written into the map obtained from the superclass before it is returned, so
    // callers see the inherited parameters plus these.
    RuleParametersUtils.setDefaultJtestSecurityParameters( this, parameters, true );
    return parameters;
  }
}
