package com.ellelia.jtest.standards.rules.builtin.SPRING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;
import java.util.Objects;

/**
 * <pre>
 * Disabling CSRF protection is security-sensitive and can lead to security vulnerabilities.
 * With CsrfConfigurer&lt;HttpSecurity&gt;, you specify how cross-site request forgery (CSRF) protection will be handled.
 * 
 * Noncompliant Code Example 
 * protected void configure(HttpSecurity http) throws Exception { 
 * 		http.csrf().disable() // Non-Compliant 
 * }
 * </pre>
 *
 */
public class DCSRFJAVA extends JavaRule {

	public DCSRFJAVA(JtestRuleTemplate template) {
		super(template);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// method invocations
		return new int[] { IXASTNode.METHOD_INVOCATION };
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(this::checkNode);
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	private static final String HTTP_SECURITY = "org.springframework.security.config.annotation.web.builders.HttpSecurity";

	private static final String HTTP_SECURITY_CSRF = HTTP_SECURITY + "$csrf()";

	private static final String CSRF_CONFIGURER = "org.springframework.security.config.annotation.web.configurers.CsrfConfigurer";
	
	/**
	 * Flags a call chain in which disable() is invoked on a CsrfConfigurer, for example
	 * http.csrf().disable().
	 */
	private CheckType.CType checkNode(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
		final IXMethodInvocation ixMethodInvocation = (IXMethodInvocation) javaNode;
		
		final IXTypeBinding ixTypeBinding = ixMethodInvocation.resolveTypeBinding();
		// Calls with no resolvable result type cannot be matched and are never reported.
		if (isNullBinding(ixTypeBinding)) {
			return ICheckerType.FALSE;
		}
		
		// Only two kinds of call go on to the chain search: one that returns HttpSecurity, or one
		// named "disable". Any other call stops here.
		if (!HTTP_SECURITY.equals(ixTypeBinding.getQualifiedName())) {
			if (!"disable".equals(ixMethodInvocation.getName().getIdentifier())) {
				return ICheckerType.FALSE;
			}
		}
		
		// Collects the method invocations found under this call; the receiver chain is searched
		// for a disable() call made on a CsrfConfigurer.
		List<IXMethodInvocation> nodes = ixMethodInvocation.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
		
		boolean anyMatch = nodes.stream().filter(mi -> "disable".equals(mi.getName().getIdentifier()))
							.map(IXMethodInvocation::getExpression).filter(Objects::nonNull)
							.map(IXExpression::resolveTypeBinding).filter(Objects::nonNull)
							.anyMatch(bind -> CSRF_CONFIGURER.equals(bind.getQualifiedName()));

		// A single error is reported at the examined call, however many calls in its chain match.
		if (anyMatch) {
			node.setAttribute("ERROR", new JtestError(getPosition(javaNode), getErrorMessage(1)));
			return ICheckerType.TRUE;
		}
		return ICheckerType.FALSE;
	}
	
}
