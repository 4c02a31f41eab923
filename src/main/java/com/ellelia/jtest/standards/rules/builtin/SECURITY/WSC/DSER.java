/*
 * Requires each non-final, non-abstract, non-anonymous class that does not have
 * java.io.Serializable as a superinterface to declare a final readObject(ObjectInputStream) that
 * throws. The checker runs once per type declaration. It filters out types that are exempt, then
 * looks up the method and reports the first condition that fails: the method is missing (message
 * 1, at the class name), the method is not final (message 2), or a void body contains no throw
 * statement (message 3). Because the checks form one else-chain, at most one error per class is
 * stored under ERROR.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 * This rule checks that each non-final, non-abstract class that is not
 * serializable declares a final readObject(ObjectInputStream) method which
 * throws, so that deserialization is disabled.
 */
public class DSER extends JavaRule {

	/**
	 * Type declaration nodes.
	 */
	private static final int[] NODE_TYPES = { IXASTNode.TYPE_DECLARATION };

	private static final String READ_OBJECT_METHOD = "readObject";

	public DSER(JtestRuleTemplate ruleTemplate) {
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

	private class NodeChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
			IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
			IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
			// An unresolved type gives no modifiers or supertypes to inspect, so the class is
			// skipped.
			if (XASTNodeUtil.isNullBinding(typeBinding)) {
				return ICheckerType.FALSE;
			}

			int modifiers = typeBinding.getModifiers();
			// Interfaces, anonymous classes and final or abstract classes are exempt; for example,
			// public abstract class Base passes without any readObject.
			if (!typeBinding.isClass() || typeBinding.isAnonymous() || XModifierUtil.isFinal(modifiers) || XModifierUtil.isAbstract(modifiers)) {
				return ICheckerType.FALSE;
			}

			// Types that have java.io.Serializable as a superinterface are not checked at all.
			if (typeBinding.isSuperInterfaceContain("java.io.Serializable", true)) {
				return ICheckerType.FALSE;
			}

			JtestError error = null;
			// The lookup is by name and by the single ObjectInputStream parameter type, so a
			// readObject with other parameters counts as missing.
			IXMethodDeclaration readObjectMethod = typeDeclaration.findMethod(READ_OBJECT_METHOD, new String[] { IJavaCommonTypeNames.JAVA_IO_OBJECT_INPUT_STREAM });
			if (readObjectMethod == null) {
				error = createError(typeDeclaration.getName(), 1);
			} else if (!XModifierUtil.isFinal(readObjectMethod.getModifiers())) {
				error = createError(readObjectMethod.getName(), 2);
			} else {
				IXBlock methodBody = readObjectMethod.getBody();
				// A readObject that does not return void, or that has no body, is accepted as it
				// is; only a void method with a body is searched for a throw.
				if (readObjectMethod.hasVoidReturnType() && methodBody != null) {
					// A throw statement anywhere in the body that findNodes returns satisfies the
					// rule, even one inside a conditional branch.
					if (methodBody.findNodes(new int[] { IXASTNode.THROW_STATEMENT }).isEmpty()) {
						error = createError(readObjectMethod.getName(), 3);
					}
				}
			}

			if (error != null) {
				node.setAttribute("ERROR", error);
				return ICheckerType.TRUE;
			}

			return ICheckerType.FALSE;
		}

		private JtestError createError(IXSimpleName simpleName, int msgIndex) {
			// Each error is positioned at the given simple name, either the class name or the
			// method name, and uses the message selected by the index.
			return new JtestError(DSER.this.getPosition(simpleName), DSER.this.getErrorMessage(msgIndex));
		}
	}

}
