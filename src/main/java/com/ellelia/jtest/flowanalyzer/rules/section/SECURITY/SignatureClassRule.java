/*
 * Declares the security rule that creates a SignatureClassEnforcer from the bundled model file and
 * supplies its two message patterns and its point and cause messages.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.jtest.flowanalyzer.rules.Messages;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.rules.DuplicateHandler;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

public class SignatureClassRule extends Rule {

	public SignatureClassRule(String sAnalyzerId,
			IRuleDescription ruleDescription) {
		super(sAnalyzerId, ruleDescription);
	}
	
	  @Override
	  public String[] getErrorMessagePatterns()
	  {
	    // The order is relied on by the enforcer: index 0 takes the call text and class name, and
	    // index 1 takes only the call text.
	    return new String[] {Messages.SECURITY_SIGCLASS_MESSAGE_1, Messages.SECURITY_SIGCLASS_MESSAGE_2};
	  }

	public IRuleEnforcer getEnforcer(final ParameterizableMap params) {
		// Each call builds a new enforcer, and with it a new model stream read into fresh
		// matchers.
		return new SignatureClassEnforcer(params, this,
				new InputStream[] { FABuiltinRulesProvider
						.getModelStream("bd-security-sigclass.xml") //$NON-NLS-1$
				});
  }
	
	@Override
	public DuplicateHandler getRulePostProcessor() {
		return DuplicateHandler.POINT;
	}
	
    @Override
    public String getDefaultPointMessage(){
    	return Messages.SECURITY_SIGCLASS_POINT;
    }
    
    @Override
    public String getDefaultCauseMessage(){
    	return Messages.SECURITY_SIGCLASS_CAUSE;
    }
}
