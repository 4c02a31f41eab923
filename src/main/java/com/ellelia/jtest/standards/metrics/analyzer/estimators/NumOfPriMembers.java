/*
 * Specializes AbstractNumOfMembers to count private members under "METRIC.NOPRIVMIT". The field,
 * method and nested-type hooks all test modifier bits with XModifierUtil.isPrivate, and constants
 * are excluded.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.parser.api.utils.XModifierUtil;

/**
 * Number of private members (fields, methods and nested types) in a type.
 */
public class NumOfPriMembers extends AbstractNumOfMembers {
	
	public NumOfPriMembers() {
		super(Messages.NUM_OF_PRI_MEMBERS, "METRIC.NOPRIVMIT");   //$NON-NLS-1$
	}

	@Override
	protected boolean isCheckedField(int modifier) {
		return XModifierUtil.isPrivate(modifier);
	}

	@Override
	protected boolean isCheckedMethod(int modifier) {
		return XModifierUtil.isPrivate(modifier);
	}

	@Override
	protected boolean isCheckedNestedType(int modifier) {
		return XModifierUtil.isPrivate(modifier);
	}

	@Override
	protected boolean isCheckedConstant() { 
		return false;
	}

}
