/*
 * Defines the multiple-buffer rule as a composite rule. It supplies the cause, point and message
 * texts. Its enforcer is a MultipleBufferRuleEnforcer built from the rule parameters, the rule
 * itself as descriptor and the bundled "bd-pb-mulbuf.xml" model.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.jtest.flowanalyzer.rules.Messages;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.MultipleBufferRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

/**
 * This rule detects multiple buffers usage.
 */
public class MultipleBufferRule extends CompositeRule {

  /**
   * Opened once per rule instance, when the field is initialized; every enforcer from getEnforcer
   * gets this same array and stream.
   */
  private final InputStream[] _modelUrls = new InputStream[]{FABuiltinRulesProvider.getModelStream( "bd-pb-mulbuf.xml" )};

  public MultipleBufferRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public String getDefaultCauseMessage() {
    return Messages.MULBUF_CAUSE;
  }

  @Override
  public String getDefaultPointMessage() {
    return Messages.MULBUF_POINT;
  }

  public String[] getErrorMessagePatterns() {
    return new String[] {
      Messages.MULBUF_MESSAGE
    };
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    return new MultipleBufferRuleEnforcer( params, this, _modelUrls );
  }
}
