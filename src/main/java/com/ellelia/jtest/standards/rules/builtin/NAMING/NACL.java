/*
 * Applies the inherited type-name check only to abstract classes. isValidType rejects null and
 * interfaces and accepts a type whose resolved binding has the abstract modifier. Every
 * regular-expression hook reads the same REGULAR_EXPRESSION store value, and NEGATE and
 * IGNORE_CASE are read from the store on each call. isValidMemberModifier accepts every modifier,
 * so only the name decides.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class NACL extends AbstractCheckTypeName {

	public NACL(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	boolean shouldIgnoreCase(String type) {
		return getBooleanStoreValue("IGNORE_CASE");
	}

	@Override
	boolean shouldNegate(String type) {
		return getBooleanStoreValue("NEGATE");
	}

	@Override
	protected boolean checkInterface() {
		return false;
	}

	@Override
	protected String getInnerRegExp() {
		return getStringStoreValue("REGULAR_EXPRESSION");
	}

	@Override
	protected String getLocalRegExp() {
		return getStringStoreValue("REGULAR_EXPRESSION");
	}

	@Override
	protected boolean isValidMemberModifier(final boolean is_local, final int modifier,
			final boolean ignore_case_sensitive) {
		return true;
	}

	protected boolean isValidMemberRegExp(final boolean is_local, final String name, final boolean ignore_case_sensitive)
	{
		// Negate is written into shared state on each call before getNegate reads it. With a
		// matching name such as "AbstractShape", the result is true normally and false when NEGATE
		// is on.
		setNegate(getBooleanStoreValue("NEGATE"));
		if (!getNegate()) {
			return isValidRegExp(getStringStoreValue("REGULAR_EXPRESSION"), name, ignore_case_sensitive);
		}
		else {
			return !isValidRegExp(getStringStoreValue("REGULAR_EXPRESSION"), name, ignore_case_sensitive);
		}
	}

	@Override
	protected boolean isValidType(final IXTypeDeclaration node) {
		if (node == null || node.isInterface())
			return false;

		IXTypeBinding tb = node.resolveBinding();

		// A class whose binding does not resolve returns false, so it is not checked even if it is
		// declared abstract.
		if (!isNullBinding(tb) && XModifierUtil.isAbstract(tb.getModifiers()))
			return true;
		else
			return false;
	}

}
