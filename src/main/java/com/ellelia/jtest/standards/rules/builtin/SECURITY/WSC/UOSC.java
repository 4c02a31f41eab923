/*
 * Configures the shared method-call checker for variables of the servlet Cookie type. The static
 * map from initMethodsToCall lists setSecure with the argument "true" and getSecure with no
 * arguments, and is handed to the superclass constructor. getError then turns each error type the
 * base class reports into a positioned message.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.rules.AbstractMethodCallChecker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UOSC extends AbstractMethodCallChecker {

	private static final String QUALIFIED_NAME_OF_VARIABLE_TYPE = "javax.servlet.http.Cookie"; //$NON-NLS-1$
	/**
	 * Built once when the class loads, before any constructor runs, so every instance passes the
	 * same map to the superclass.
	 */
	private static Map<String, RuleConfiguration> RULE_CONFIGURATION = initMethodsToCall();

	public UOSC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate, RULE_CONFIGURATION);
	}

	@Override
	protected JtestError getError(ERROR_TYPE errorType, IXASTNode node) {

		switch (errorType) {
			case INCOMPLETE_CONFIGURATION:{
				// This case reads the variable name, so the node it receives must be a variable
				// declaration fragment; any other node type here throws ClassCastException.
				IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment) node;
				String sVariableName = vdf.getName().getIdentifier();
				return new JtestError(getPosition(node), getErrorMessage(1, sVariableName));
			}
			default: // incompatible library
				return new JtestError(getPosition(node), getErrorMessage(2));
		}
	}

	private static Map<String, RuleConfiguration> initMethodsToCall() {
		Map<String, RuleConfiguration> ruleConfiguration = new HashMap<>();

		// Each MethodConfiguration names one method and its expected argument texts, and both go
		// into a single RuleConfiguration keyed by the Cookie type name.
		MethodConfiguration setSecureConfig = new MethodConfiguration.Builder().addMethodToCall("setSecure", //$NON-NLS-1$
				Collections.singletonList("true")).build(); //$NON-NLS-1$
		MethodConfiguration getSecureConfig = new MethodConfiguration.Builder().addMethodToCall("getSecure", //$NON-NLS-1$
				Collections.emptyList()).build();
		ruleConfiguration.put(QUALIFIED_NAME_OF_VARIABLE_TYPE,
				new RuleConfiguration(Arrays.asList(setSecureConfig, getSecureConfig)));
		return ruleConfiguration;
	}

}
