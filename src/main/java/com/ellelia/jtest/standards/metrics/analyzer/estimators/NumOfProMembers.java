/*
 * Specializes AbstractNumOfMembers to count protected members under "METRIC.NOPROTMIT". The field,
 * method and nested-type hooks all test modifier bits with XModifierUtil.isProtected, and
 * constants are excluded.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.parser.api.utils.XModifierUtil;

/**
 * Number of protected members (fields, methods and nested types) in a type.
 */
public class NumOfProMembers extends AbstractNumOfMembers {
	
	public NumOfProMembers() {
		super(Messages.NUM_OF_PRO_MEMBERS, "METRIC.NOPROTMIT");   //$NON-NLS-1$
	}

	@Override
	protected boolean isCheckedField(int modifier) {
		return XModifierUtil.isProtected(modifier);
	}

	@Override
	protected boolean isCheckedMethod(int modifier) {
		return XModifierUtil.isProtected(modifier);
	}

	@Override
	protected boolean isCheckedNestedType(int modifier) {
		return XModifierUtil.isProtected(modifier);
	}
	
	@Override
	protected boolean isCheckedConstant() { 
		return false;
	}
}
