/*
 * Reports two kinds of servlet-request use on method invocations: a getHeader or getHeaders call
 * whose argument names a client-IP header, and any call resolving to
 * ServletRequest.getRemoteAddr(). check asks getErrorMessageIndex which message applies and gets
 * an empty Optional when neither case holds. Otherwise it stores one error at the invocation under
 * "ERRORS". Both cases compare the resolved method's fully qualified name, parameter list
 * included, against the constants at the end of the class, so overloads with other signatures are
 * not matched.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class HTTPRHA extends JavaRule {

	public HTTPRHA(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(this::check);
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
		IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javaNode;

		Optional<Integer> errorMessageIndex = getErrorMessageIndex(xMethodInvocation);
		if (!errorMessageIndex.isPresent()) {
			return ICheckerType.FALSE;
		}

		JtestError error = new JtestError(getPosition(xMethodInvocation),
				getErrorMessage(errorMessageIndex.get().intValue()));
		node.setAttribute("ERRORS", Collections.singletonList(error)); //$NON-NLS-1$
		return ICheckerType.TRUE;
	}

	private Optional<Integer> getErrorMessageIndex(IXMethodInvocation xMethodInvocation) {
		// The header case is tested first and yields message 1. A getHeader call with a harmless
		// argument falls through to the getRemoteAddr test, which cannot match it, so the result
		// is empty.
		if (isInvocationOfGetHeaderMethod(xMethodInvocation) //
				&& isCalledWithWrongArgument(xMethodInvocation)) {
			return Optional.of(_GET_HEADER_METHOD_INVOCATION_ERROR_MESS_INDEX);
		}

		if (isInvocationOfGetRemoteAddrMethod(xMethodInvocation)) {
			return Optional.of(_GET_REMOTEADDR_METHOD_INVOCATION_ERROR_MESS_INDEX);
		}

		return Optional.empty();
	}

	private boolean isInvocationOfGetHeaderMethod(IXMethodInvocation xMethodInvocation) {
		String sMethodFQName = getMethodFQName(xMethodInvocation);

		if (!_HTTP_SERVLET_REQUEST_GET_HEADER_METHOD_FQN.equals(sMethodFQName) //
				&& !_HTTP_SERVLET_REQUEST_GET_HEADERS_METHOD_FQN.equals(sMethodFQName)) {
			return false;
		}

		return true;
	}
	
	private boolean isInvocationOfGetRemoteAddrMethod(IXMethodInvocation xMethodInvocation) {
		return _HTTP_SERVLET_REQUEST_GET_REMOTE_ADDR_METHOD_FQN.equals(getMethodFQName(xMethodInvocation));
	}

	private String getMethodFQName(IXMethodInvocation xMethodInvocation) {
		// An unresolved binding becomes the empty string, which equals none of the method
		// constants, so the invocation is ignored rather than failing.
		return Optional.ofNullable(xMethodInvocation.resolveMethodBinding()) //
				.map(IXMethodBinding::getFullyQualifiedName) //
				.orElse(""); //$NON-NLS-1$
	}

	private boolean isCalledWithWrongArgument(IXMethodInvocation xMethodInvocation) {
		// This is reached only after the name matched a signature with one String parameter, so
		// argument 0 is the header name. When its value cannot be found statically, the result is
		// false and nothing is reported.
		return getValue((IXExpression) xMethodInvocation.arguments().get(0)) //
				.map(this::isForbiddenArgument) //
				.orElse(false);
	}

	private boolean isForbiddenArgument(String sArgument) {
		// The comparison ignores case, so "x-forwarded-for" and "X-FORWARDED-FOR" both count as
		// forbidden.
		return _FORBIDDEN_ARGS.stream() //
				.anyMatch(forArg -> forArg.equalsIgnoreCase(sArgument));
	}

	private Optional<String> getValue(IXExpression xExpression) {
		// string literal node
		if (xExpression.getNodeType() == IXASTNode.STRING_LITERAL) {
			IXStringLiteral xStringLiteral = (IXStringLiteral) xExpression;
			return Optional.ofNullable(xStringLiteral.getLiteralValue());
		}
		// simple name node
		else if (xExpression.getNodeType() == IXASTNode.SIMPLE_NAME) {
			// A name counts only when it resolves to a compile-time String constant, such as a
			// static final field initialised with "X-Real-IP". A plain variable, or any other node
			// type such as a concatenation, yields empty.
			IXSimpleName xSimpleName = (IXSimpleName) xExpression;
			Object constantExpressionValue = xSimpleName.resolveConstantExpressionValue();
			if (constantExpressionValue instanceof String) {
				return Optional.of((String) constantExpressionValue);
			}
		}

		return Optional.empty();
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// method invocation nodes
		return new int[] { IXASTNode.METHOD_INVOCATION };
	}

	private static final String _HTTP_SERVLET_REQUEST_GET_HEADER_METHOD_FQN = "javax.servlet.http.HttpServletRequest$getHeader(java.lang.String)"; //$NON-NLS-1$
	private static final String _HTTP_SERVLET_REQUEST_GET_HEADERS_METHOD_FQN = "javax.servlet.http.HttpServletRequest$getHeaders(java.lang.String)"; //$NON-NLS-1$
	private static final String _HTTP_SERVLET_REQUEST_GET_REMOTE_ADDR_METHOD_FQN = "javax.servlet.ServletRequest$getRemoteAddr()"; //$NON-NLS-1$
	/**
	 * These are the header names tested by isForbiddenArgument. That method streams them with a
	 * case-insensitive match, so the set's hashing plays no part in the lookup.
	 */
	private static final Set<String> _FORBIDDEN_ARGS = new HashSet<>(Arrays.asList("X-Forwarded-For", "True-Client-IP", //$NON-NLS-1$ //$NON-NLS-2$
			"X-Real-IP")); //$NON-NLS-1$
	/**
	 * These indexes are passed to getErrorMessage: 1 selects the header message and 2 the
	 * remote-address message.
	 */
	private static final int _GET_HEADER_METHOD_INVOCATION_ERROR_MESS_INDEX = 1;
	private static final int _GET_REMOTEADDR_METHOD_INVOCATION_ERROR_MESS_INDEX = 2;
}
