/*
 * Applies the before-and-after spacing check to the twelve Java assignment operators. It maps the
 * formatter's insert-space settings for assignments in the current file to counts: true gives 1,
 * false gives 0, and an unset (null) setting gives the default of 1.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Checks the number of spaces before and after each assignment operator.
 */
public class SAOP extends ProperNumberOfSpacesBeforeAndAfterSymbol{

	public SAOP(final JtestRuleTemplate rule_template) {
        super(rule_template);
	}

	@Override
	protected int getEclipsePreferenceSpaceAfter() {
        final Boolean insertSpace = getFormatterSettings()
        	.insertSpaceAfterAssignmentOperator(getFile());
        if (insertSpace == null){
        	return DEFAULT_SYMBOL_SPACE_AFTER;
        }    
		return insertSpace.booleanValue() ? 1 : 0;
	}

	@Override
	protected int getEclipsePreferenceSpaceBefore() {
        final Boolean insertSpace = getFormatterSettings()
        	.insertSpaceBeforeAssignmentOperator(getFile());
        if (insertSpace == null){
        	return DEFAULT_SYMBOL_SPACE_BEFORE;
        }    
		return insertSpace.booleanValue() ? 1 : 0;
	}

	/**
	 * Returned directly by getSymbols; covers plain and compound assignment.
	 */
	private static final String[] ASSIGNMENT = {
		"=",
		"%=",
		"&=",
		"*=",
		"/=",
		"+=",
		"-=",
		"<<=",
		">>=",
		">>>=",
		"^=",
		"|="
	};
	
	@Override
	protected String[] getSymbols() {
		return ASSIGNMENT;
	}

}
