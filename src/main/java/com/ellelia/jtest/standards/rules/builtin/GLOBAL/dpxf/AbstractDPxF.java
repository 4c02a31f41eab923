/*
 * Reports fields whose declared access is wider than the maximum access the global usage data says
 * they need. build installs a FieldChecker and a FieldError display on the head node and loads the
 * options, including the ignore-type table, so it must run before any check. FieldChecker starts
 * from each variable declaration fragment and keeps only those inside a field declaration. It
 * applies the skip options and the subclass's hasFieldRightAccessModifier filter, then calls
 * checkFieldDeclaration. That method compares the declared modifier with the bound and, when
 * reporting, stores the field name and suggested keyword as node attributes, which FieldError
 * turns into a message.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.dpxf;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.globals.api.AccessModifier;
import com.ellelia.jtest.globals.exceptions.UnrecognizedQNameException;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.builtin.STRUTS.StrutsUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;
import java.util.Optional;

abstract class AbstractDPxF extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger {

	/**
	 * Set by build from IGNORE_PROTECTED_PP; when true, a protected field whose bound is
	 * package-private is not reported.
	 */
	private boolean _ignoreProtectedPPObj = false;
	/**
	 * Set by build from IGNORE_ABSTRACT; FieldChecker tests it against the field declaration's
	 * modifiers.
	 */
	private boolean _ignoreAbstractObj = false;
	/**
	 * Null until build loads it; isIgnoredType reads its rows, so checks must come after build.
	 */
	private TableModel _ignoreTypeTableObj = null;

	private static final String IGNORE_FINAL = "IGNORE_FINAL";
	/**
	 * Starts true, but build overwrites it from IGNORE_FINAL; when true, fields whose binding is
	 * final are not reported.
	 */
	protected boolean _ignoreFinalObject = true;
	private static final String IGNORE_TYPE_TABLE = "IGNORE_TYPE_TABLE";
	private static final String IGNORE_PROTECTED_PP = "IGNORE_PROTECTED_PP";
	/**
	 * Column 0 holds the superclass pattern and column 1 the class pattern; isIgnoredType reads
	 * the cells by these positions.
	 */
	private static final String _SUPERCLASS_COLUMN = "GLOBAL__DPPF__IGNORE_TYPE_TABLE__COLUMN1";
	private static final String _CLASS_COLUMN = "GLOBAL__DPPF__IGNORE_TYPE_TABLE__COLUMN2";
	private static final String IGNORE_ABSTRACT = "IGNORE_ABSTRACT";
	// node type of the variable declaration fragments this rule starts from
	private final static int HEAD_NODES[] = new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };
	private final static String FIELD = "Field";
	private final static String KEYWORD = "Keyword";

	AbstractDPxF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(getFieldChecker());
		head_node.setErrorDisplay(new FieldError());
		_ignoreProtectedPPObj = getBooleanStoreValue(IGNORE_PROTECTED_PP);
		_ignoreAbstractObj=getBooleanStoreValue(IGNORE_ABSTRACT);
		_ignoreFinalObject = getBooleanStoreValue(IGNORE_FINAL);
		TableColumnTextModel superclassColumn = new TableColumnTextModel(_SUPERCLASS_COLUMN, null);
		TableColumnTextModel classColumn = new TableColumnTextModel(_CLASS_COLUMN, null);
		TableModel table = new TableModel(new TableColumnModel[] { superclassColumn, classColumn });
		// The table has the two text columns in that order; load fills its rows from the stored
		// string.
		_ignoreTypeTableObj=table.load(getStringStoreValue(IGNORE_TYPE_TABLE));
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	class FieldChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXVariableDeclarationFragment xVariableDeclarationFragment = (IXVariableDeclarationFragment) javanode;
			IXASTNode xParent = xVariableDeclarationFragment.getParent();
			// only fragments whose parent is a field declaration
			if (xParent != null && xParent.getNodeType() == IXASTNode.FIELD_DECLARATION) {
				IXFieldDeclaration xFieldDeclaration = (IXFieldDeclaration) xParent;
				IXAbstractTypeDeclaration xTypeDeclaration = xFieldDeclaration.getEnclosingType2();
				// When RulesUtil.hasInnerClassReference is true for the enclosing type and the
				// field's name binding, the field is skipped.
				if (RulesUtil.hasInnerClassReference(xTypeDeclaration, xVariableDeclarationFragment.getName().resolveBinding())) {
					return FALSE;
				}
				IXVariableBinding xVariableBinding = xVariableDeclarationFragment.resolveBinding();
				// A null variable binding or a null declaring-class binding ends the check with
				// FALSE.
				if (!isNullBinding(xVariableBinding)) {
					IXTypeBinding xTypeBinding = xVariableBinding.getDeclaringClass();
					if (!isNullBinding(xTypeBinding)) {
						if(_ignoreAbstractObj && XModifierUtil.isAbstract(xFieldDeclaration.getModifiers())){
							// ignore abstract 		
							return FALSE;
						}							
						if (isIgnoredType(xTypeBinding))
							return FALSE;
						boolean bModifierFlags = hasFieldRightAccessModifier(xFieldDeclaration);
						// Fields of interfaces, anonymous classes and local classes are never
						// reported, whatever their modifiers.
						if (bModifierFlags && !xTypeBinding.isInterface() && !xTypeBinding.isAnonymous() && !xTypeBinding.isLocal()) {
							// need to check whether the member variable could be less accessible
							if (checkFieldDeclaration(node, xVariableDeclarationFragment, xFieldDeclaration, _ignoreProtectedPPObj)) {
								return TRUE;
							}
						}
					}
				}
			}
			return FALSE;
		}

		/**
		 * Matches the superclass's qualified name against column 0 and the class's simple name
		 * (getName) against column 1, both through isValidGlobExp. Example: for class Foo
		 * extending com.x.Base, a row whose patterns accept "com.x.Base" and "Foo" ignores every
		 * field of Foo. A class with no superclass binding is never ignored, rows with both cells
		 * blank are skipped, and the first matching row decides.
		 */
		private boolean isIgnoredType(IXTypeBinding typeBinding) {
			String typeName = typeBinding.getName();
			IXTypeBinding superclass = typeBinding.getSuperclass();
			if (isNullBinding(superclass))
				return false;
			String superTypeName = superclass.getQualifiedName();
			final List<TableRowModel> rows = _ignoreTypeTableObj.getTableRows();
			for (int i = 0; i < rows.size(); i++) {
				final TableRowModel row = rows.get(i);
				final String superType = (String) row.getCell(0).getData();
				final String type = (String) row.getCell(1).getData();
				if (superType.trim().length() == 0 && type.trim().length() == 0)
					// skip empty rows
					continue;
				if (isValidGlobExp(superType, superTypeName, false) && isValidGlobExp(type, typeName, false))
					return true;
			}
			return false;
		}
	}
	
	private IJavaNodeChecker getFieldChecker() {
		return new FieldChecker();
	}

	/**
	 * Some rules need to check whether a field has the right access modifiers
	 * 
	 * @return Whether a field has the right access modifiers
	 */
	protected abstract boolean hasFieldRightAccessModifier(IXFieldDeclaration decl);

	/**
	 * Check each field and see whether its access modifier has been improperly used
	 * @return <code>true</code> if reported, otherwise <code>false</code>
	 */
	private boolean checkFieldDeclaration(Node node, IXVariableDeclarationFragment decl, IXFieldDeclaration field_decl, boolean ignoreProtectedPP) {

		IXAbstractTypeDeclaration type_decl = decl.getEnclosingType2();
		// return false if it's an action class
		if (StrutsUtil.isDescendantAction(type_decl)) {
			return false;
		}

		IXVariableBinding vb = decl.resolveBinding();
		if (isNullBinding(vb)) {
			return false;
		}
		// With IGNORE_FINAL on, final fields are skipped before any usage lookup.
		if (this._ignoreFinalObject && XModifierUtil.isFinal(vb.getModifiers())) {
			return false;
		}

		String field_name = decl.getName().getIdentifier();
		try {
			// serialVersionUID, interface fields and fields of anonymous classes skip the
			// comparison and reach the final false.
			if (!isSerialVersionUID(field_name) && !XDomUtil.isInterfaceField(decl) && !XDomUtil.isAnonymousField(vb)) {
				Optional<AccessModifier> maxAccessModifier;
				try {
					// Unused fields are not reported; an unresolvable qualified name is logged at
					// debug level and ends the check with false.
					if (getGlobalAPI().isUsed(decl)) {
						maxAccessModifier = getGlobalAPI().getMaxAccessibility(decl);
					} else {
						return false;
					}
				} catch (UnrecognizedQNameException e) {
					debug(e);
					return false;
				}
				Optional<AccessModifier> accessModifier = AccessModifier.create(vb.getModifiers());
				// Reports only when both the bound and the declared modifier are present, the
				// declared one is not less accessible than the bound, and the ignored protected
				// case does not apply. For example, a protected field whose bound is
				// package-private is reported unless IGNORE_PROTECTED_PP is on.
				if (maxAccessModifier.isPresent() && accessModifier.isPresent() && !accessModifier.get().isLessAccessible(maxAccessModifier.get())
								&& !isIgnoreProtectedPP(ignoreProtectedPP, accessModifier.get(), maxAccessModifier.get())) {
					node.setAttribute(FIELD, field_name);
					node.setAttribute(KEYWORD, maxAccessModifier.get().accessStringValue);
					return true;
				} else
					return false;
			}
		} catch (Exception e) {
			// Any other exception is logged at error level and the field is not reported.
			error(e);
		}
		return false;
	}

	/**
	 * Same test as the type rule's, on present modifiers: true only with the option on, a
	 * protected declaration and a package-private bound.
	 */
	private static boolean isIgnoreProtectedPP(boolean ignoreProtectedPP, AccessModifier accessModifier, AccessModifier maxAccessModifier) {
		if (!ignoreProtectedPP)
			return false;

		if (accessModifier.isProtected() && maxAccessModifier.isPackagePrivate())
			return true;
		return false;
	}

	private static boolean isSerialVersionUID(String field_name) {
		// Matched by exact identifier, so only a field with exactly this name is excluded.
		return "serialVersionUID".equals(field_name);
	}

	class FieldError implements IJavaErrorDisplay {

		FieldError() {
			// Nothing
		}

		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes,
			Node<IXASTNode, IXCompilationUnit> node)
						throws Exception {
			IXVariableDeclarationFragment fieldv = (IXVariableDeclarationFragment) node.getCurrentJavaNode();
			JtestError error = null;
			String field = (String) node.getAttribute(FIELD);
			String keyword = (String) node.getAttribute(KEYWORD);
			// checkFieldDeclaration writes both attributes together; message index 1 is used for
			// every field, with its name and the suggested keyword.
			if (field != null && keyword != null) {
				error = new JtestError(
								getPosition(fieldv.getName()),
								getErrorMessage(1,
												field,
												keyword));
			}
			return toJtestErrorArray(error);
		}
	}
}
