/*
 * Specializes AbstractNumOfMembers to count public members under "METRIC.NOPUBMIT". The field,
 * method and nested-type hooks all test modifier bits with XModifierUtil.isPublic.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.parser.api.utils.XModifierUtil;

/**
 * Number of public members (fields, methods, nested types and constants) in a type.
 */
public class NumOfPubMembers extends AbstractNumOfMembers {
	
	public NumOfPubMembers() {
		super(Messages.NUM_OF_PUB_MEMBERS, "METRIC.NOPUBMIT"); //$NON-NLS-1$
	}

	@Override
	protected boolean isCheckedField(int modifier) {
		return XModifierUtil.isPublic(modifier);
	}

	@Override
	protected boolean isCheckedMethod(int modifier) {
		return XModifierUtil.isPublic(modifier);
	}

	@Override
	protected boolean isCheckedNestedType(int modifier) {
		return XModifierUtil.isPublic(modifier);
	}

	@Override
	protected boolean isCheckedConstant() { 
		return true;
	}
}
