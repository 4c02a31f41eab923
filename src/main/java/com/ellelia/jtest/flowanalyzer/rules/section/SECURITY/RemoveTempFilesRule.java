/*
 * Defines a composite flow-analysis rule that gives its error, cause and point messages from
 * Messages and hands each enforcement request to RemoveTempFilesRuleEnforcer, passing the
 * parameters, the rule itself as descriptor, and model streams taken from one bundled XML
 * resource.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

public class RemoveTempFilesRule extends CompositeRule {

  /**
   * The stream is obtained once per rule instance, when the field is initialized, and the same
   * array is passed to every enforcer this rule creates.
   */
  private InputStream[] _modelUrls = new InputStream[] { FABuiltinRulesProvider.getModelStream( "bd-security-remtmp.xml" ) };

  public RemoveTempFilesRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public String[] getErrorMessagePatterns() {
    return new String[] { Messages.REMTMP_ERROR_MESSAGE };
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    return new RemoveTempFilesRuleEnforcer( params, this, _modelUrls );
  }

  @Override
  public String getDefaultCauseMessage() {
    return Messages.REMTMP_DEFAULT_CAUSE_MESSAGE;
  }

  @Override
  public String getDefaultPointMessage() {
    return Messages.REMTMP_DEFAULT_POINT_MESSAGE;
  }
}
