/*
 * Flags process launches whose command is a bare name with no path separator. Each method
 * invocation and class instance creation is checked. Calls named exec that resolve to
 * java.lang.Process, and constructions of java.lang.ProcessBuilder, supply their argument lists.
 * checkArguments looks only at the first argument, following string literals, String constants,
 * the left side of infix expressions and nested constructor arguments. A hit puts one error on
 * that first argument.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;
import java.util.List;

public class PBRTE extends JavaRule {
	
	/**
	 * Matched against the invocation's resolved result type, not its receiver, together with the
	 * method name exec.
	 */
	private static final String RUNTIME_QUALIFIED_NAME = "java.lang.Process";
	private static final String RUNTIME_METHOD = "exec";
	private static final String PROCESSBUILDER_QUALIFIED_NAME = "java.lang.ProcessBuilder";
	/**
	 * Each visited node is either an invocation or a creation, so at most one of the two argument
	 * getters can return a non-empty list.
	 */
	private static final int[] HEAD_NODES = {IXASTNode.METHOD_INVOCATION, IXASTNode.CLASS_INSTANCE_CREATION};

	public PBRTE(JtestRuleTemplate ruleTemplate) {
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

	private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode xJavanode) {

		// An exec call with no arguments also ends up empty here. The ProcessBuilder getter then
		// returns empty for any invocation, so nothing is reported.
		List<IXExpression> xArguments = getArgumentsFromRuntime(xJavanode);
		if (xArguments.isEmpty()) {
			xArguments = getArgumentsFromProcessBuilder(xJavanode);
		}

		if (checkArguments(xArguments.stream().toArray(IXExpression[]::new))) {
			// get(0) cannot fail, because checkArguments returns false on an empty list. The error
			// sits on the outer first argument even when the literal that matched lies deeper
			// inside it.
			JtestError error = new JtestError(getPosition(xArguments.get(0)), getErrorMessage(1));
			node.setAttribute("ERROR", error);
			return ICheckerType.TRUE;
		}
		return ICheckerType.FALSE;
	}

	private List<IXExpression> getArgumentsFromProcessBuilder(IXASTNode xJavanode) {
		if (xJavanode.getNodeType() != IXASTNode.CLASS_INSTANCE_CREATION) {
			return Collections.EMPTY_LIST;
		}
		IXClassInstanceCreation xClassInstanceCreation = (IXClassInstanceCreation) xJavanode;
		IXTypeBinding xTypeBinding = xClassInstanceCreation.resolveTypeBinding();
		if (xTypeBinding == null) {
			return Collections.EMPTY_LIST;
		}
		if (!PROCESSBUILDER_QUALIFIED_NAME.equals(xTypeBinding.getQualifiedName())) {
			return Collections.EMPTY_LIST;
		}
		return xClassInstanceCreation.arguments();
	}

	private List<IXExpression> getArgumentsFromRuntime(IXASTNode xJavanode) {
		if (xJavanode.getNodeType() != IXASTNode.METHOD_INVOCATION) {
			return Collections.EMPTY_LIST;
		}
		IXMethodInvocation xMethodInvocation = (IXMethodInvocation) xJavanode;
		IXTypeBinding xTypeBinding = xMethodInvocation.resolveTypeBinding();
		if (xTypeBinding == null) {
			return Collections.EMPTY_LIST;
		}
		if (!RUNTIME_QUALIFIED_NAME.equals(xTypeBinding.getQualifiedName())) {
			return Collections.EMPTY_LIST;
		}
		if (!RUNTIME_METHOD.equals(xMethodInvocation.getName().getIdentifier())) {
			return Collections.EMPTY_LIST;
		}
		return xMethodInvocation.arguments();
	}
	
	// true when the executed command is given without any path separator
	private boolean checkArguments(IXExpression ... xArguments) {
		if(xArguments.length == 0) {
			return false;
		}
		IXExpression xFirstArgument = xArguments[0];
		if(xFirstArgument.getNodeType() == IXASTNode.STRING_LITERAL) {
			return checkAgainstPath((IXStringLiteral) xFirstArgument);
		}
		if(xFirstArgument.getNodeType() == IXASTNode.SIMPLE_NAME) {
			return checkAgainstPath((IXSimpleName) xFirstArgument);
		}
		if(xFirstArgument.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
			return checkArguments(((IXInfixExpression) xFirstArgument).getLeftOperand());
		}
		if(xFirstArgument.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
			// Only the created object's own first argument is examined in turn, for example the
			// literal in new String("ls").
			return checkArguments((IXExpression[]) ((IXClassInstanceCreation) xFirstArgument).arguments().stream().toArray(IXExpression[]::new));
		}
		return false;
	}

	private boolean checkAgainstPath(IXStringLiteral xStringLiteral) {
		return checkAgainstPath(xStringLiteral.getLiteralValue());
	}

	/**
	 * Only variables with a compile-time String constant are judged. Other names, including
	 * variables that are not constants, give false.
	 */
	private boolean checkAgainstPath(IXSimpleName xSimpleName) {
		if(!xSimpleName.isVariable()) {
			return false;
		}
		Object constantValue = xSimpleName.resolveConstantExpressionValue();
		if(constantValue instanceof String) {
			return checkAgainstPath((String) constantValue);
		}
		return false;
	}

	private boolean checkAgainstPath(String sConstantValue) {
		// Either a forward slash or a backslash counts as a path separator, so "bin\\ls" and
		// "bin/ls" are both treated as paths.
		if(sConstantValue.contains("/") || sConstantValue.contains("\\")) {
			return false;
		}
		return true;
	}
}
