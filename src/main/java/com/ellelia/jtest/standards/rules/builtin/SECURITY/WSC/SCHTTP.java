/*
 * Configures the generic method-call checker to require, for variables of type
 * javax.servlet.http.Cookie, a call to setHttpOnly with the argument true. The base class performs
 * the analysis from METHODS_TO_CALL and asks getError to turn each finding type into an error.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.rules.AbstractMethodCallChecker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SCHTTP extends AbstractMethodCallChecker {

	private static final String QUALIFIED_NAME_OF_VARIABLE_TYPE = "javax.servlet.http.Cookie";  //$NON-NLS-1$

	/**
	 * Built once when the class loads and shared by every instance; it is keyed by the variable's
	 * qualified type name.
	 */
	private static Map<String, RuleConfiguration> METHODS_TO_CALL = initMethodsToCall();

	public SCHTTP(final JtestRuleTemplate rt) { super(rt, METHODS_TO_CALL); }

	@Override
	protected JtestError getError(final ERROR_TYPE errorType, final IXASTNode node) {
		// INCOMPLETE_CONFIGURATION maps to message 1, and every other error type falls through to
		// message 2.
		switch (errorType) {
		case INCOMPLETE_CONFIGURATION:
			return new JtestError(getPosition(node), getErrorMessage(1));
		default:
			return new JtestError(getPosition(node), getErrorMessage(2));
		}
	}

	private static Map<String, RuleConfiguration> initMethodsToCall() {
		final Map<String, RuleConfiguration> ruleConfiguration = new HashMap<String, RuleConfiguration>();

		final MethodConfiguration setSecureConfig = new MethodConfiguration.Builder()
			.addMethodToCall("setHttpOnly", Collections.singletonList("true"))  //$NON-NLS-1$//$NON-NLS-2$
			.build();
		ruleConfiguration.put(QUALIFIED_NAME_OF_VARIABLE_TYPE, new RuleConfiguration(Collections.singletonList(setSecureConfig)));
		return ruleConfiguration;
	}

}
