/*
 * Reports type declarations (classes, interfaces, enums, annotation types) whose declared access
 * is wider than the maximum access the global usage data says they need. build installs a
 * TypeChecker and a TypeError display on the head node and loads three options from the rule
 * store. The checker reads those option fields, so build must run before any check. For each head
 * node, TypeChecker applies the subclass's hasFieldRightAccessModifier filter, drops types matched
 * by the ignore list, then calls checkClassDeclaration, which stores the class name and suggested
 * keyword as node attributes that TypeError reads back to build the message.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.dpxc;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.globals.api.AccessModifier;
import com.ellelia.jtest.globals.exceptions.UnrecognizedQNameException;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.builtin.STRUTS.StrutsUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

abstract class AbstractDPxC extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger {

	/**
	 * Set by build from IGNORE_PROTECTED_PP; when true, a protected type whose needed access is
	 * only package-private is not reported.
	 */
	private boolean _ignoreProtectedPPObj = false;
	/**
	 * Set by build from ALLOW_PRIVATE_INNER; when false, a member type that could be private is
	 * reported with package-private instead (see getMaxAccessModifier).
	 */
	private boolean _allowPrivateInnerObj = true;
	/**
	 * Qualified names from IGNORE_CLASSES split on semicolons, so "a.B;c.D" becomes two entries;
	 * TypeChecker compares them by exact string equality.
	 */
	private List<String> _ignoreClassesObj = new ArrayList<String>();

	private static final String IGNORE_CLASSES = "IGNORE_CLASSES";
	private static final String IGNORE_PROTECTED_PP = "IGNORE_PROTECTED_PP";
	private static final String ALLOW_PRIVATE_INNER = "ALLOW_PRIVATE_INNER";
	private static final String IGNORE_CLASSES_INITIALIZER_SEPARATOR = ";";
	// node types of the type declarations this rule starts from
	private final static int HEAD_NODES[] = new int[] {
					IXASTNode.TYPE_DECLARATION,
					IXASTNode.ENUM_DECLARATION,
					IXASTNode.ANNOTATION_TYPE_DECLARATION
	};
	/**
	 * Node attribute keys that checkClassDeclaration writes and TypeError reads back from the same
	 * node.
	 */
	private final static String KEYWORD = "Keyword";
	private final static String CLASS = "Class";

	AbstractDPxC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected final int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class TypeChecker implements IJavaNodeChecker {
		

		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXAbstractTypeDeclaration xTypeDeclaration = (IXAbstractTypeDeclaration) javanode;
			// first check whether it has the right modifier flags
			if (hasFieldRightAccessModifier(xTypeDeclaration)) {
				// Only IXTypeDeclaration nodes go through the ignore list, and others reach
				// checkClassDeclaration directly. If any qualified name in the binding's class
				// hierarchy list equals an IGNORE_CLASSES entry, the type is not reported.
				if (xTypeDeclaration instanceof IXTypeDeclaration) {
					IXTypeDeclaration tdecl = (IXTypeDeclaration) xTypeDeclaration;
					List<IXTypeBinding> hierarchyList = tdecl.resolveBinding().getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
					for(IXTypeBinding bind : hierarchyList){
						String qn = bind.getQualifiedName();
						if(_ignoreClassesObj.contains(qn))
							return ICheckerType.FALSE;
					}
				}
				// checkClassDeclaration writes the node attributes only when it returns true, so
				// TRUE here always comes with both attributes set.
				if(checkClassDeclaration(node, xTypeDeclaration, _ignoreProtectedPPObj, _allowPrivateInnerObj)) {
					return ICheckerType.TRUE;
				}
			}
			return ICheckerType.FALSE;
		}
	}

	@Override
	public void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setNodeChecker(getTypeChecker());
		head_node.setErrorDisplay(new TypeError());
		// These assignments replace the field defaults on each build; the checker installed above
		// reads them later, during checks.
		_ignoreProtectedPPObj = getBooleanStoreValue(IGNORE_PROTECTED_PP);
		_allowPrivateInnerObj = getBooleanStoreValue(ALLOW_PRIVATE_INNER);
		_ignoreClassesObj = new ListModel(IGNORE_CLASSES_INITIALIZER_SEPARATOR)
						.load(getStringStoreValue(IGNORE_CLASSES)).getList();
	}
	/**
	 * Check the type declaration and see whether its access modifier has been improperly used
	 * @param node the node that receives the error attributes
	 * @param decl the type declaration to check
	 * @param ignoreProtectedPP whether protected types that could be package-private are ignored
	 * @param allowPrivateInnerClasses whether member types may be reported as private
	 * @return <code>true</code> if reported, otherwise <code>false</code>
	 */
	private boolean checkClassDeclaration(Node node, IXAbstractTypeDeclaration decl, boolean ignoreProtectedPP, boolean allowPrivateInnerClasses) {
		IXTypeBinding xTypeBinding = decl.resolveBinding();
		// return false if it's an action class
		if (StrutsUtil.isDescendantAction(decl)) {
			return false;
		}
		// With no binding, or for an anonymous type that takes no access modifier, there is
		// nothing to narrow.
		if (isNullBinding(xTypeBinding) || xTypeBinding.isAnonymous()) {
			return false;
		}

		Optional<AccessModifier> optionalAccessModifier = null;
		try {
			// Unused types are not reported; the maximum accessibility is asked for only when the
			// type is used.
			if (getGlobalAPI().isUsed(decl)) {
				optionalAccessModifier = getGlobalAPI().getMaxAccessibility(decl);
			} else {
				return false;
			}
		} catch (UnrecognizedQNameException e) {
			// A qualified name the global data cannot resolve is logged at debug level and the
			// type is not reported.
			debug(e);
			return false;
		}
		// An empty result gives no bound to compare against, so no report.
		if (!optionalAccessModifier.isPresent())
			return false;

		AccessModifier maxAccessModifier = getMaxAccessModifier(decl, allowPrivateInnerClasses, optionalAccessModifier.get());
		Optional<AccessModifier> accessModifier = AccessModifier.create(xTypeBinding.getModifiers());

		// No report when the binding's flags yield no modifier (orElse(true)), when the declared
		// modifier is less accessible than the bound, or when the ignored
		// protected-versus-package-private case applies.
		if (accessModifier.map(ac -> ac.isLessAccessible(maxAccessModifier)).orElse(true) || isIgnoreProtectedPP(ignoreProtectedPP, accessModifier, maxAccessModifier))
			return false;

		// Java allows only public or package-private on a top-level type, so a protected or
		// private suggestion is dropped for one.
		if (xTypeBinding.isTopLevel() && !maxAccessModifier.isPublic() && !maxAccessModifier.isPackagePrivate())
			return false;
		String class_name = xTypeBinding.getQualifiedName();
		node.setAttribute(CLASS, class_name);
		node.setAttribute(KEYWORD, maxAccessModifier.accessStringValue);
		return true;
	}

	/**
	 * Example: with allowPrivateInnerClasses false and a member type whose bound is private, the
	 * result is PACKAGE_PRIVATE, so the message suggests package-private. Top-level types and
	 * every other bound pass through unchanged.
	 */
	private AccessModifier getMaxAccessModifier(IXAbstractTypeDeclaration xAbstractTypeDeclaration, boolean allowPrivateInnerClasses, AccessModifier maxAccessModifier) {
		if (!allowPrivateInnerClasses && xAbstractTypeDeclaration.isMemberTypeDeclaration() && maxAccessModifier.isPrivate()) {
			maxAccessModifier = AccessModifier.PACKAGE_PRIVATE;
		}
		return maxAccessModifier;
	}

	/**
	 * True only when the option is on, the declared modifier is protected and the bound is
	 * package-private; an empty declared modifier counts as not protected.
	 */
	private static boolean isIgnoreProtectedPP(boolean ignoreProtectedPP, Optional<AccessModifier> accessModifier, AccessModifier maxAccessModifier) {
		if (!ignoreProtectedPP)
			return false;

		if (accessModifier.map(AccessModifier::isProtected).orElse(false) && maxAccessModifier.isPackagePrivate())
			return true;
		return false;
	}

	private IJavaNodeChecker getTypeChecker() {
		return new TypeChecker();
	}

	/**
	 * Some rules need to check whether a class or interface has the right access modifiers
	 * 
	 * @return Whether a class has the right access modifiers
	 */
	protected abstract boolean hasFieldRightAccessModifier(IXAbstractTypeDeclaration decl);

	private class TypeError implements IJavaErrorDisplay {

		TypeError() {
		}

		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes,
			Node<IXASTNode, IXCompilationUnit> node)
						throws Exception {
			IXAbstractTypeDeclaration tdecl = (IXAbstractTypeDeclaration) node.getCurrentJavaNode();
			String keyword = (String) node.getAttribute(KEYWORD);
			String class_name = (String) node.getAttribute(CLASS);
			JtestError error = null;
			// Both attributes are set together by checkClassDeclaration; if either is missing,
			// error stays null and is passed on as null.
			if (keyword != null && class_name != null) {
				IXTypeBinding tb = tdecl.resolveBinding();
				if (!isNullBinding(tb)) {
					// The message index picks the wording by kind: 1 class, 2 interface, 3 enum, 4
					// annotation. The annotation test comes before the interface test.
					int index = 1;
					if (tb.isEnum())
						index = 3;
					else if (tb.isAnnotation())
						index = 4;
					else if (tb.isInterface())
						index = 2;
					if (index != -1) {
						error = new JtestError(
										getPosition(tdecl.getName()),
										getErrorMessage(index,
														class_name,
														keyword));
					}
				}
			}
			return toJtestErrorArray(error);
		}
	}
}
