/*
 * Reports calls to java.io.File setExecutable or setWritable whose first argument is the constant
 * true. The DangerousMethod enum pairs each method's fully qualified name prefix with the method
 * name and the privilege word used in the message. The static initializer copies every constant
 * into _setFQNameToReport, and check scans that set against the resolved binding of each
 * method-invocation head node. The first match with a true first argument stores one error under
 * "ERROR" for the single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IDP extends LicensedJavaRule {

	enum DangerousMethod {
		
		/**
		 * fqName holds no parameter list and check uses contains, so each entry covers all
		 * overloads of its method, such as setExecutable(boolean) and setExecutable(boolean,
		 * boolean).
		 */
		SET_EXECUTABLE("java.io.File$setExecutable", "setExecutable", "execute "), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		SET_WRITABLE("java.io.File$setWritable", "setWritable", "write"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		String methodName;
		String privilegeGranted;
		String fqName;
		
		DangerousMethod(String fqName, String methodName, String privilegeGranted) {
			this.fqName = fqName;
			this.methodName = methodName;
			this.privilegeGranted = privilegeGranted;
		}
	}

	public IDP(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(this::check);
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode xNode) {
		IXMethodInvocation ixMethodInvocation = (IXMethodInvocation) xNode;

		IXMethodBinding ixMethodBinding = ixMethodInvocation.resolveMethodBinding();			
		if (isNullBinding(ixMethodBinding)) {
			return ICheckerType.FALSE;
		}

		String fullyQualifiedName = ixMethodBinding.getFullyQualifiedName();
		for (DangerousMethod dangerousMethod : _setFQNameToReport) {

			if (fullyQualifiedName.contains(dangerousMethod.fqName)) {
				List<IXExpression> arguments = ixMethodInvocation.arguments();
				// A call with no arguments cannot match, so this guard keeps get(0) from being
				// reached on an empty list.
				if (arguments.size() > 0) {
					IXExpression firstArgument = arguments.get(0);
					// Only a compile-time constant true counts. A false argument, or one with no
					// resolvable constant such as a variable, is not reported, because
					// Boolean.TRUE.equals(null) is false.
					if (Boolean.TRUE.equals(firstArgument.resolveConstantExpressionValue())) {
						JtestError error = new JtestError(getPosition(ixMethodInvocation),
								getErrorMessage(1, dangerousMethod.methodName, dangerousMethod.privilegeGranted));
						node.setAttribute("ERROR", error); //$NON-NLS-1$
						return ICheckerType.TRUE;

					}
				}
			}							
		}

		return ICheckerType.FALSE;
	}

	// method invocation nodes
	private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_INVOCATION };
	private static final Set<DangerousMethod> _setFQNameToReport = new HashSet<>();

	static {
		// Every enum constant lands in the set, so adding a constant is enough to make the rule
		// check that method.
		_setFQNameToReport.addAll(Arrays.asList(DangerousMethod.values()));		
	}

}
