/*
 * Declares a security rule whose enforcer, BufferExposeRuleEnforcer, is driven by a single
 * built-in model and reports using the buffer-expose cause, point and message texts.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.flowanalysis.rules.security.BufferExposeRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

public class BufferExposeRule extends Rule{

  public BufferExposeRule( String sAnalyzerId,IRuleDescription ruleDescription ) {
    super(sAnalyzerId,ruleDescription );
    // Filled in the constructor rather than at the declaration; the one array built here is handed
    // to every enforcer that getEnforcer creates.
    _modelUrls  = new InputStream[]{
      FABuiltinRulesProvider.getModelStream( "bd-security-bufexp.xml" ) //$NON-NLS-1$
    };
  }
  
  @Override
  public String getDefaultCauseMessage(){
    return Messages.BUFFER_EXPOSE_CAUSE;
  }

  @Override
  public String getDefaultPointMessage(){
    return Messages.BUFFER_EXPOSE_POINT;
  }

  private InputStream[] _modelUrls;

  /**
   * A single pattern, so index 0 is the only valid message index.
   */
  @Override
  public String[] getErrorMessagePatterns(){
    return new String[] { Messages.BUFFER_EXPOSE_MESSAGE };
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ){
    return new BufferExposeRuleEnforcer( params, this, _modelUrls );
  }
  
}
