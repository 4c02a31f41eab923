/*
 * Reports package declarations whose fully qualified name starts with java., javax. or jakarta.
 * The checker skips virtual nodes and tests the name against a fixed anchored pattern. On a match
 * it stores one error at the name under the ERROR node attribute and returns TRUE. A single-error
 * default display is installed beside it, and no option from the rule store is read.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.regex.Pattern;

/**
 * RPKG Rule.
 *
 */
public class RPKG extends JavaRule {
	public RPKG(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	private static final int[] NODE_TYPES = { IXASTNode.PACKAGE_DECLARATION };

	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	/**
	 * The ^ anchor and the escaped dots make find a prefix test on whole segments: java.util
	 * matches, while javafx.scene and com.java.x do not.
	 */
	private static final String REGEX_EXPR = "^(java\\.|javax\\.|jakarta\\.)";
	/**
	 * Compiled once as a static constant and shared by every checker instance, so no pattern is
	 * built per check.
	 */
	private static final Pattern pattern = Pattern.compile(REGEX_EXPR);

	private final class NodeChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
			if (javaNode.isVirtualNode()) {
				return ICheckerType.FALSE;
			}
			IXPackageDeclaration packageDeclaration = (IXPackageDeclaration) javaNode;
			String packageName = packageDeclaration.getName().getFullyQualifiedName();
			// pattern can't be null
			if (pattern.matcher(packageName).find()) {
				// 自定义包名不能以java.或javax.或jakarta.开头
				node.setAttribute("ERROR", 
						new JtestError(
								getPosition(packageDeclaration.getName()),
								getErrorMessage(1)));
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
	}
}
