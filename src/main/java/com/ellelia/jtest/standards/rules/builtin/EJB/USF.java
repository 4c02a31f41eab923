/*
 * Reports a class that is neither a session bean nor an entity bean but holds a
 * javax.ejb.EntityBean reference, either as a field or as a method parameter. NodeChecker is
 * attached to every type declaration. It first exempts types whose hierarchy contains either bean
 * interface. It then walks the class's members and stops at the first field or parameter whose
 * resolved type is javax.ejb.EntityBean. Each class gets at most one error, placed on the class
 * name.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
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
 * Flags classes that are not session or entity beans themselves but declare
 * fields or method parameters of type javax.ejb.EntityBean.
 */
public class USF extends JavaRule
{
	/**
	 * Type declarations are the only starting nodes, so check is called once per class, including
	 * nested classes.
	 */
	private static final int[] NODE_TYPES = {IXASTNode.TYPE_DECLARATION};
	private static final String SESSION_BEAN_INTERFACE = "javax.ejb.SessionBean";
	/**
	 * Compared with getQualifiedName2 of field and parameter types, and, together with the session
	 * name, with the names in the type hierarchy.
	 */
	private static final String ENTITY_BEAN_INTERFACE = "javax.ejb.EntityBean";

	public USF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		// The checker stores its JtestError under the node's "ERROR" attribute, and the
		// single-error display is attached to the same node.
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	private class NodeChecker implements IJavaNodeChecker {
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
			// Virtual nodes are never reported, and they are not cast to IXTypeDeclaration.
			if (javaNode.isVirtualNode()) {
				return ICheckerType.FALSE;
			}
			IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
			IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
			// Without a resolved binding the hierarchy can't be examined, so the class is not
			// reported.
			if (XASTNodeUtil.isNullBinding(typeBinding)) {
				return ICheckerType.FALSE;
			}
			// session and entity beans themselves are not checked
			if (isImplementingInterfaces(typeBinding)) {
				return ICheckerType.FALSE;
			}
			// Members are visited in declaration order. The first match returns TRUE, so a class
			// with several EntityBean fields still yields one error.
			for (IXBodyDeclaration bodyDeclaration : typeDeclaration.bodyDeclarations()) {
				// class should not have a field of type 'javax.ejb.EntityBean'
				if (bodyDeclaration.getNodeType() == IXASTNode.FIELD_DECLARATION) {
					IXFieldDeclaration fieldDeclaration = ((IXFieldDeclaration)bodyDeclaration);
					final IXTypeBinding fieldTypeBinding = fieldDeclaration.getType().resolveBinding();
					// An unresolved field type returns FALSE for the whole class, so members
					// declared after it are not examined.
					if (XASTNodeUtil.isNullBinding(fieldTypeBinding)) {
						return ICheckerType.FALSE;
					}
					if (ENTITY_BEAN_INTERFACE.equals(fieldTypeBinding.getQualifiedName2())) {
						node.setAttribute("ERROR", new JtestError(getPosition(typeDeclaration.getName()), getErrorMessage(1)));
						return ICheckerType.TRUE;
					}
				}
				// class should not have a method parameter of type 'javax.ejb.EntityBean'
				if (bodyDeclaration.getNodeType() == IXASTNode.METHOD_DECLARATION) {
					final IXMethodDeclaration methodDeclaration = ((IXMethodDeclaration)bodyDeclaration);
					final List<IXSingleVariableDeclaration> methodParameters = methodDeclaration.parameters();
					// Every parameter of every method is checked. For example, void
					// load(EntityBean b) in a plain helper class flags that class.
					for (IXSingleVariableDeclaration parameter : methodParameters) {
						final IXTypeBinding parameterTypeBinding = parameter.getType().resolveBinding();
						if (XASTNodeUtil.isNullBinding(parameterTypeBinding)) {
							return ICheckerType.FALSE;
						}
						if (ENTITY_BEAN_INTERFACE.equals(parameterTypeBinding.getQualifiedName2())) {
							node.setAttribute("ERROR", new JtestError(getPosition(typeDeclaration.getName()), getErrorMessage(1)));
							return ICheckerType.TRUE;
						}
					}
				}
			}
			return ICheckerType.FALSE;
		}
	}

	// true if the type is a session bean or an entity bean
	private boolean isImplementingInterfaces(IXTypeBinding typeBinding) {
		// The result is true when the hierarchy list contains either interface name. For example,
		// a type whose list holds javax.ejb.SessionBean is exempt from the member checks.
		List<IXTypeBinding> hierarchyList = typeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
		if (!typeBinding.isHierarchyContain(hierarchyList, SESSION_BEAN_INTERFACE)
			&& !typeBinding.isHierarchyContain(hierarchyList, ENTITY_BEAN_INTERFACE)) {
			return false;
		}
		return true;
	}
}
