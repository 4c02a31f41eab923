package com.ellelia.jtest.standards.rules;

/**
 * Shared java rules' parameters definition.
 * <p>
 * This is advisable that generic names of parameters are maintained
 * collectively w/o specific rules.
 */
public interface IParameterConstants {
	/** Identifies 'what to check' parameter common for several rules. */
	static final String WHAT_TO_CHECK_PARAM = "WHAT_TO_CHECK";

	/** Identifies the inter-procedural rule category. */
	static final String RULE_INTER_CATEGORY = "INTER";
	
	/** Identifies 'comment' parameter for check internationalization rule */
	static final String INTL_COMMENT_NAME = "comment";
	
	/** Identifies 'comment' value for check internationalization rule */
	static final String INTL_COMMENT_VALUE = "//\\s*\\$NON-NLS-(\\d+?)\\$";
	 
}
