/*
 * Reports a compilation unit whose type named after its file is not the first type it declares.
 * The rule hangs a checker on compilation-unit nodes. The checker strips ".java" from the file
 * name and picks the first top-level type with that identifier. When that type is not at index 0,
 * it stores a JtestError under the node's "ERROR" attribute, and DefaultJavaSingleErrorDisplay
 * reports it.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * 检查与文件同名的类型是否是文件中声明的第一个类型。
 */
public class FCN extends JavaRule{
	/**
	 * Only whole compilation units are visited, so the check runs once per file.
	 */
	static private final int[] HEAD_NODE_TYPES = {IXASTNode.COMPILATION_UNIT};
	
	public FCN(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODE_TYPES;
	}

	private class NodeChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
			String fileName = javaNode.getFileName();
			// Without a file name there is nothing to compare against, so the unit passes.
			if (fileName == null) {
				return ICheckerType.FALSE;
			}
			// replace removes every occurrence of ".java", so "Foo.java" becomes "Foo".
			String sTargetClassName = fileName.replace(".java", "");
			IXCompilationUnit xCompilationUnit = (IXCompilationUnit) javaNode;
			List<IXAbstractTypeDeclaration> xAbstractTypeDeclarations = xCompilationUnit.types();
			IXAbstractTypeDeclaration xMainDeclaredAbstractType = xAbstractTypeDeclarations.stream()
			.filter(xAbstractTypeDeclaration -> xAbstractTypeDeclaration.getName().getIdentifier().equals(sTargetClassName))
			.findFirst()
			.orElse(null);
			// When no declared type carries the file's name, this rule has nothing to report.
			if (xMainDeclaredAbstractType == null) {
				return ICheckerType.FALSE;
			}
			// The list is non-empty here because a match was found. For "Foo.java" declaring Bar
			// and then Foo, get(0) is Bar, the identifiers differ, and the error is placed on the
			// name Foo.
			if (!xMainDeclaredAbstractType.getName().getIdentifier().equals(xAbstractTypeDeclarations.get(0).getName().getIdentifier())) {
				node.setAttribute("ERROR", new JtestError(getPosition(xMainDeclaredAbstractType.getName()), getErrorMessage(1)));
				return ICheckerType.TRUE;
			}	else {
				return ICheckerType.FALSE;
			}
		}
		
	}
}
