/*
 * Reports final methods that are also private or static, each case switchable through the
 * CHECK_PRIVATE and CHECK_STATIC store values. build reads both flags into fields that
 * FinalChecker consults, so build must run before any check. The checker builds one JtestError and
 * leaves it on the node under "ERROR" for the single-error display set in build.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class PSDF extends AbstractParameterizedRule {

	public static final String CHECK_PRIVATE = "CHECK_PRIVATE";
	public static final String CHECK_STATIC = "CHECK_STATIC";
	public static final boolean CHECK_PRIVATE_DEFAULT = true;
	public static final boolean CHECK_STATIC_DEFAULT = true;
	
	/**
	 * Stay false until build loads the store values.
	 */
	private boolean _bCheckPrivate = false;
	private boolean _bCheckStatic = false;
	
	private final class FinalChecker implements IJavaNodeChecker {

		public CheckType.CType check(Node node, IXASTNode	use) {
			// With both options off no method can be reported, so the cast and modifier checks are
			// skipped.
			if(!(_bCheckPrivate || _bCheckStatic))
				return ICheckerType.FALSE;
			IXMethodDeclaration	mdecl = (IXMethodDeclaration) use;
			int mods = mdecl.getModifiers();
			if (!XModifierUtil.isFinal(mods))
				return ICheckerType.FALSE;
			// Message number: 1 private, 2 static, 3 both. A private static final method gives 3
			// with both options on, but 1 when CHECK_STATIC is off. With CHECK_PRIVATE off it
			// falls to the static branch and gives 2.
			int errNum = 0;
			if (XModifierUtil.isPrivate(mods) && _bCheckPrivate) {
				if (_bCheckStatic && XModifierUtil.isStatic(mods))
					errNum = 3;
				else
					errNum = 1;
			} else if (XModifierUtil.isStatic(mods) && _bCheckStatic) {
				errNum = 2;
			}

			// A final method that is neither private nor static, or whose case is switched off,
			// passes.
			if (errNum == 0)
				return ICheckerType.FALSE;

			IXSimpleName sn = mdecl.getName();
			JtestError err = new JtestError(getPosition(sn),
					getErrorMessage(errNum, sn.getIdentifier()));
			node.setAttribute("ERROR", err);
			return ICheckerType.TRUE;
		}
	}

	public PSDF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new FinalChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
		_bCheckPrivate = getBooleanStoreValue(CHECK_PRIVATE);
		_bCheckStatic = getBooleanStoreValue(CHECK_STATIC);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[]{ IXASTNode.METHOD_DECLARATION };
	}
}
