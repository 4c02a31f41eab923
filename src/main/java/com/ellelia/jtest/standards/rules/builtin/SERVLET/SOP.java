/*
 * Reports System.out and System.err uses made through a method invocation inside a subclass of
 * GenericServlet or HttpServlet. The checker runs on every method invocation and returns FALSE at
 * the first failed filter. The filters drop virtual nodes, an unresolved enclosing type, a type
 * without those supertypes, a call target other than a qualified name, a qualifier not of type
 * java.lang.System, and a field name other than out or err. A hit stores one JtestError under the
 * node attribute "ERROR" for the single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class SOP extends JavaRule
{

	public SOP(JtestRuleTemplate ruleTemplate)
	{
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
	{
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes()
	{
		return HEAD_NODE_TYPES;
	}

	private class NodeChecker implements IJavaNodeChecker
	{

		@Override
		public CheckType.CType check(
			Node<IXASTNode, IXCompilationUnit> node,
			IXASTNode javaNode)
			throws Exception
		{
			if(javaNode.isVirtualNode())
			{
				return FALSE;
			}

			IXAbstractTypeDeclaration xEnclosingAbstractTypeDeclaration = javaNode.getEnclosingType2();
			IXTypeBinding xEnclosingTypeBinding = xEnclosingAbstractTypeDeclaration.resolveBinding();
			if(isNullBinding(xEnclosingTypeBinding))
			{
				return FALSE;
			}

			// 判断该Servlet继承（直接或间接）于GenericServlet...是否包括HttpServlet,HttpServlet也是用Servlet继承而来.
			IXTypeBinding.TypeSet xTypeSet = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
			xTypeSet.addClass(JAVAX_SERVLET, GENERIC_SERVLET);
			// Both classes go into one set, so a class having either one as a supertype passes.
			xTypeSet.addClass(JAVAX_SERVLET_HTTP, HTTP_SERVLET);
			if(!xEnclosingTypeBinding.isSuperTypeContained(xTypeSet, true))
			{
				return FALSE;
			}
			// 如果“System.out”、“System.err”。
			IXMethodInvocation xMethodInvocation = (IXMethodInvocation)javaNode;
			// For System.out.println("x") the expression is the qualified name System.out. A call
			// with no target, such as println(), has a null expression and is dropped.
			IXExpression xMethodInvocationExpression = xMethodInvocation.getExpression();
			// qualified names only
			if(xMethodInvocationExpression == null
					|| xMethodInvocationExpression.getNodeType() != IXASTNode.QUALIFIED_NAME)
			{
				return FALSE;
			}

			IXQualifiedName xMethodInvocationQualifiedName = (IXQualifiedName)xMethodInvocationExpression;
			IXName xQualifierName = xMethodInvocationQualifiedName.getQualifier();
			if(xQualifierName == null)
			{
				return FALSE;
			}
			// The qualifier's resolved type is compared, so a name System that resolves to some
			// other class does not match.
			IXTypeBinding xQualifierTypeBinding = xQualifierName.resolveTypeBinding();
			if(isNullBinding(xQualifierTypeBinding))
			{
				return FALSE;
			}
			if(!xQualifierTypeBinding.getQualifiedName().equals(IJavaCommonTypeNames.JAVA_LANG_SYSTEM))
			{
				return FALSE;
			}

			// The identifier checked is the last segment of the call target, out in System.out.
			// The invoked method name, such as println, is not consulted, so any method called on
			// System.out or System.err is reported.
			if(!METHOD_NAMES_TO_AVOID
				.contains(xMethodInvocationQualifiedName.getName().getIdentifier()))
			{
				return FALSE;
			}
			// Calls with an enclosing if statement are never reported.
			if(javaNode.getEnclosingNode(IXASTNode.IF_STATEMENT) != null)
			{
				return FALSE;
			}

			// The error position covers the System.out target rather than the whole call.
			node.setAttribute("ERROR",
				new JtestError(
					getPosition(xMethodInvocationQualifiedName),
					getErrorMessage(1)));
			return TRUE;
		}
	}

	// ------------------------------------------------------------------------
	// Data members
	// ------------------------------------------------------------------------

	// method invocations
	private static final int[] HEAD_NODE_TYPES = new int[] { IXASTNode.METHOD_INVOCATION };

	private static final String JAVAX_SERVLET = "javax.servlet";
	private static final String JAVAX_SERVLET_HTTP = "javax.servlet.http";
	private static final String GENERIC_SERVLET = "GenericServlet";
	private static final String HTTP_SERVLET = "HttpServlet";

	private static final List<String> METHOD_NAMES_TO_AVOID =
		List.of("out", "err");

}
