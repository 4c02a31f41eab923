/*
 * Reports a class declaration whose direct superclass resolves to java.lang.Error or
 * java.lang.Throwable. Type declarations are the head nodes. The checker skips virtual nodes,
 * declarations without a superclass type and unresolved superclass bindings. It then compares the
 * superclass's qualified name against a fixed list. A match stores one JtestError under ERROR,
 * placed on the class name and passing that name as the message argument.
 */
package com.ellelia.jtest.standards.rules.builtin.PB.API;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Arrays;
import java.util.List;

public class NDC extends JavaRule {

	// type declaration nodes
	private static final int[] NODE_TYPES = {IXASTNode.TYPE_DECLARATION};

	/**
	 * Only the direct superclass is tested. A class extending a subclass of Error, such as
	 * AssertionError, has a different qualified name and is not matched.
	 */
	private static final List<String> FORBIDDEN_LIST = Arrays.asList(
			"java.lang.Error",
			"java.lang.Throwable");

	private class NodeChecker implements IJavaNodeChecker{

		public CheckType.CType check(
				Node<IXASTNode, IXCompilationUnit> node, IXASTNode xnode) {
			// Virtual nodes are rejected before the cast and before any binding work.
			if (xnode.isVirtualNode()){
				return ICheckerType.FALSE;
			}
			IXTypeDeclaration td = (IXTypeDeclaration)xnode;
			IXType superClass = td.getSuperclassType();
			// A declaration with no superclass type node yields null here and is never reported.
			if(superClass==null){
				return ICheckerType.FALSE;
			}
			IXTypeBinding tb = superClass.resolveBinding();
			if (XASTNodeUtil.isNullBinding(tb)) {
				return ICheckerType.FALSE;
			}
			String qClassName = tb.getQualifiedName();
			// For example, class Fatal extends Error resolves to "java.lang.Error" and is in the
			// list, while extends Exception gives "java.lang.Exception" and passes.
			if (FORBIDDEN_LIST.contains(qClassName)) {
				node.setAttribute("ERROR", new JtestError(getPosition(td.getName()), getErrorMessage(1, td.getName().getIdentifier())));
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

	}

	public NDC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}
}
