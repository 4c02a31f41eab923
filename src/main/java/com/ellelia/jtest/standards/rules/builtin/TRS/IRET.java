/*
 * Reports every type declaration whose resolved type hierarchy includes java.lang.Thread. The
 * framework runs ExtendsThreadChecker on each type-declaration node. A hit stores one JtestError
 * under the node's "ERROR" attribute, and DefaultJavaSingleErrorDisplay reports it.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class IRET extends JavaRule {
	/**
	 * Only type-declaration nodes are handed to the checker, which is why check can cast javanode
	 * without testing its type.
	 */
	private final static int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };

	public IRET(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new ExtendsThreadChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class ExtendsThreadChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
			IXTypeBinding ixtb = xtd.resolveBinding();
			// Types whose binding does not resolve are skipped rather than reported, so unresolved
			// code yields FALSE.
			if (!isNullBinding(ixtb) && extendsThread(ixtb)) {
				IXSimpleName xsn = xtd.getName();
				// The error is placed on the type's simple name, and message 1 gets that
				// identifier as its argument.
				JtestError error = new JtestError(getPosition(xsn), getErrorMessage(1, xsn.getIdentifier()));
				node.setAttribute("ERROR", error);
				return ICheckerType.TRUE;
			} else {
				return ICheckerType.FALSE;
			}
		}

		private boolean extendsThread(IXTypeBinding ixtb) {
			// The hierarchy list is requested for ALL_TYPES and then searched by the qualified
			// name of java.lang.Thread, so the result depends only on whether that name appears in
			// the list.
			List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
			return ixtb.isHierarchyContain(hierarchy, IJavaCommonTypeNames.JAVA_LANG_THREAD);
		}
	}
}
