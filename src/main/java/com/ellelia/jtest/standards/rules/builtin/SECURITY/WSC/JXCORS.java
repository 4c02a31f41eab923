/*
 * Reports calls that set the Access-Control-Allow-Origin header to "*" or "null" on a response
 * object. The framework hands each method invocation to checkNode, which first asks doFilter
 * whether the receiver's type hierarchy holds a listed response type, or a MultivaluedMap reached
 * through getHeaders/getStringHeaders. It then requires a two-argument call to setHeader, header,
 * add or addHeader. Each argument may be a string literal or a simple name bound to a String
 * constant, and a match puts an ERROR attribute on the called method's name.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public class JXCORS extends JavaRule {

	public JXCORS(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(this::checkNode);
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	/**
	 * Example: resp.setHeader("access-control-allow-origin", "*") with resp an HttpServletResponse
	 * passes doFilter, has two arguments and a listed name, matches the header ignoring case and
	 * finds "*" in _AVOID_VALUES, so TRUE is returned with the error set.
	 */
	private CheckType.CType checkNode(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
		IXMethodInvocation ixMethodInvocation = (IXMethodInvocation) javaNode;
		List<IXExpression> arguments = ixMethodInvocation.arguments();
		// A call with any argument count other than two is never reported, whatever its receiver.
		if (!doFilter(ixMethodInvocation) || arguments.size() != 2) {
			return ICheckerType.FALSE;
		}

		IXMethodAccess ixMethodAccess = Optional.ofNullable(ixMethodInvocation.getMethodAccess())
				.filter(ixAccess -> _HEADER_IDENTIFIERS.contains(ixAccess.getName().getIdentifier())).orElse(null);
		if (ixMethodAccess == null) {
			return ICheckerType.FALSE;
		}
		
		// The header name is compared ignoring case; when it is not a matching literal, a constant
		// named by a simple name is tried before giving up.
		Optional<String> ixAccessControll = getStringFromLiteral(arguments.get(0), 
				_ACCESS_CONTROL_ALLOW_ORIGIN::equalsIgnoreCase);
		if (!ixAccessControll.isPresent()) {
			Optional<String> AccessControlVariable= getStringVariableFromField(arguments.get(0), 
					_ACCESS_CONTROL_ALLOW_ORIGIN::equalsIgnoreCase);
			if (!AccessControlVariable.isPresent()) {
				return ICheckerType.FALSE;
			}
		}
		
		// Unlike the header name, the value must equal "*" or "null" exactly, so "NULL" goes
		// unreported.
		Optional<String> originFilter = getStringFromLiteral(arguments.get(1), 
				_AVOID_VALUES::contains);
		if (!originFilter.isPresent()) {
			Optional<String> fromField = getStringVariableFromField(arguments.get(1), 
					_AVOID_VALUES::contains);
			if (!fromField.isPresent()) {
				return ICheckerType.FALSE;
			}
		}

		node.setAttribute("ERROR", new JtestError(getPosition(ixMethodAccess.getName()), getErrorMessage(1)));

		return ICheckerType.TRUE;
	}

	private Optional<String> getStringFromLiteral(IXExpression argument, Predicate<String> predicate) {
		return Optional.of(argument)
								.filter(IXStringLiteral.class::isInstance)
								.map(IXStringLiteral.class::cast)
								.map(IXStringLiteral::getLiteralValue)
								.filter(predicate);
	}
	
	/**
	 * Follows a simple-name argument to its variable binding and takes its constant value; any
	 * other expression, a binding that is not a variable, or a missing or non-String constant
	 * yields empty.
	 */
	private Optional<String> getStringVariableFromField(IXExpression argument, Predicate<String> predicate) {
		return Optional.of(argument)
								.filter(IXSimpleName.class::isInstance)
								.map(IXSimpleName.class::cast)
								.map(IXName::resolveBinding)
								.filter(IXVariableBinding.class::isInstance)
								.map(IXVariableBinding.class::cast)
								.map(IXVariableBinding::getConstantValue)
								.filter(String.class::isInstance)
								.map(String.class::cast)
								.filter(predicate);		
	}

	private boolean doFilter(IXMethodInvocation ixMethodInvocation) {
		IXTypeBinding typeBinding = Optional.of(ixMethodInvocation)
				.map(IXMethodInvocation::getExpression)
				.map(IXExpression::resolveTypeBinding)
				.orElse(null);
		IXMethodAccess ixMethodAccess = Optional.ofNullable(ixMethodInvocation.getMethodAccess())
				.orElse(null);
		// Set only when the receiver is itself a call named getHeaders or getStringHeaders, as in
		// ctx.getHeaders().add(...); without it, MultivaluedMap types are not accepted.
		IXSimpleName specialName = Optional.ofNullable(ixMethodInvocation.getExpression())
				.filter(ixExpression -> ixExpression instanceof IXMethodInvocation)
				.map(ixExpression -> (IXMethodInvocation)ixExpression)
				.map(IXMethodInvocation::getMethodAccess)
				.map(IXMethodAccess::getName)
				.filter(name -> _SPECIFIC_CALLS.containsKey(name.getIdentifier()))
				.orElse(null);
		// A call with no receiver expression, or one whose type does not resolve, is rejected.
		if (typeBinding == null || ixMethodAccess == null) {
			return false;
		}

		List<IXTypeBinding> typeHierarchyList = typeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
		for (IXTypeBinding ixTypeBinding : typeHierarchyList) {
			if (_RESPONSES_NAMES.contains(ixTypeBinding.getQualifiedName())) {
				return true;
			}
			if (specialName != null &&_SPECIFIC_CALLS.containsValue(ixTypeBinding.getQualifiedName())) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXASTNode.METHOD_INVOCATION };
	}
	
	private static final Set<String> _AVOID_VALUES = new HashSet<>(Arrays.asList("*", "null"));
	private static final Set<String> _RESPONSES_NAMES = new HashSet<>(Arrays.asList("javax.ws.rs.container.ContainerResponseFilter", "javax.ws.rs.core.Response",
			"javax.servlet.http.HttpServletResponse", "javax.ws.rs.core.Response.ResponseBuilder"));
	private static final Set<String> _HEADER_IDENTIFIERS = new HashSet<>(Arrays.asList("setHeader", "header", "add", "addHeader"));
	/**
	 * Keys are the receiver call names that doFilter looks for, and values are the type names
	 * accepted in that receiver's hierarchy.
	 */
	private static final Map<String, String> _SPECIFIC_CALLS = new HashMap<String, String>() {
		{
			put("getHeaders", "javax.ws.rs.core.MultivaluedMap");
			put("getStringHeaders", "javax.ws.rs.core.MultivaluedMap");
		}
	}; 
	private static final String _ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";
	
	
}
