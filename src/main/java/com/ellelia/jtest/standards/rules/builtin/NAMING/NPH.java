/*
 * Checks the names of generic type parameters on type declarations against the configured pattern.
 * build installs a checker and a default error display. The checker walks each parameter in the
 * declaration's angle-bracket block and collects one error for each name that fails the pattern.
 * It stores the collected list under the ERRORS node attribute and returns TRUE, or returns FALSE
 * when nothing failed.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeParameter;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.JavaRegExpRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class NPH extends JavaRegExpRule {

	public NPH(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setNodeChecker(new PlaceholdChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return TYPE_DECLS;
	}

	private static final int[] TYPE_DECLS = { IXASTNode.TYPE_DECLARATION };

	private final class PlaceholdChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
			IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;
			if (typeDecl.isVirtualNode()) {
				return FALSE;
			}
			IXAngleBracketBlock angleBlock = typeDecl.getOptionalAngleBracketBlock();
			List<JtestError> errors = new ArrayList<>();
			if (angleBlock != null) {
				// List of all generic type parameters
				List<IXTypeParameter> paramTypes = angleBlock.getParameterizedTypes();
				for (IXTypeParameter paramType : paramTypes) {
					// The name comes from the parameter's resolved binding, and case is never
					// ignored here because false is passed whatever the rule's case option is.
					IXTypeBinding typeBind = paramType.resolveBinding();
					String name = typeBind.getName();
					// Message 2 is chosen when negate is set and message 1 otherwise. For example,
					// a parameter named foo that fails the pattern with negate off gives message 1
					// with foo and the pattern.
					int errNum = getNegate() ? 2 : 1;
					if(!isValidRegExp(name, false)) {
						JtestError err = new JtestError(getPosition(paramType), getErrorMessage(errNum, name, getRegExp()));
						errors.add(err);	
					}				
				}
			}
			if (errors.size() != 0) {
				node.setAttribute("ERRORS", errors);
				return TRUE;
			} else {
				return FALSE;
			}
		}
	}
}
