/*
 * Narrows the inherited variable-name check to variables whose resolved type is an array, or whose
 * type hierarchy list contains java.util.Collection. isValidVariable overrides the base hook and
 * returns false when the variable's binding cannot be resolved. The hierarchy is copied into an
 * array and matched with RulesUtil.containEquals against the package and simple-name arrays.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

public class NAC extends AbstractCheckVariableName {
	private static final String[] JAVA_UTIL = new String[] { "java.util", };
	private static final String[] COLLECTION = new String[] { "Collection", };

	public static final boolean DEFAULT_NAC_IGNORE_CASES = true;

	public static final boolean DEFAULT_NAC_NEGATE = false;

	/**
	 * Build the naming convention rule
	 */
	public NAC(final JtestRuleTemplate template) {
		super(template);
	}

	/***********************************************************
	 * Check whether a variable is valid or not. Valid variables are arrays
	 * or of a type in the java.util Collection hierarchy
	 **********************************************************/
	@Override
	protected boolean isValidVariable(final IXASTNode node) {
		final IXVariableBinding vb = getVariableBinding(node);
		if (isNullBinding(vb)) {
			return false;
		}

		IXTypeBinding tb = vb.getType();
		// Any array qualifies, whatever its element type, so both String[] and int[] pass here.
		if (tb.isArray()) {
			return true;
		}

		List<IXTypeBinding> hier = tb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
		// The list is copied into an array because containEquals takes the hierarchy as an array.
		IXTypeBinding[] tbs = new IXTypeBinding[hier.size()];
		for (int i = 0, size = hier.size(); i < size; i++) {
			tbs[i] = hier.get(i);
		}
		// A type such as ArrayList passes when its hierarchy list includes java.util.Collection;
		// with no match the method falls through to false.
		if (RulesUtil.containEquals(tbs, JAVA_UTIL, COLLECTION)) {
			return true;
		}

		return false;
	}
}
