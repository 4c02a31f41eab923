/*
 * Reports fields declared directly in a class body, driven by boolean options for static versus
 * instance fields and for each access level. Each access level is further split by whether the
 * enclosing type is a member type or not. build() installs a FieldChecker and a FieldError
 * display. FieldChecker snapshots every option when it is constructed and returns TRUE for each
 * field declaration that should be reported. FieldError then reads the same declaration's
 * modifiers and variable fragments to build one message per variable. Static final fields, private
 * fields, and fields of interfaces or local types are never reported.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class AF extends AbstractParameterizedRule {
	
	private final class FieldChecker implements IJavaNodeChecker {

		private final boolean _bCheckStatic;
		private final boolean _bCheckInstance;
		private final boolean _bCheckPublic;
		private final boolean _bCheckPublicInChildClass;
		private final boolean _bCheckPublicInTopLevelClass;
		private final boolean _bCheckProtectedInChildClass;
		private final boolean _bCheckProtected;
		private final boolean _bCheckProtectedInTopLevelClass;
		private final boolean _bCheckPackage;
		private final boolean _bCheckPackageInChildClass;
		private final boolean _bCheckPackageInTopLevelClass;
		
		/**
		 * Options are read once, when build() creates the checker, so this checker does not see
		 * later changes to the store.
		 */
		private FieldChecker(){
			_bCheckStatic = getBooleanStoreValue(CHECK_STATIC);
			_bCheckInstance = getBooleanStoreValue(CHECK_INSTANCE);
			_bCheckPublic = getBooleanStoreValue(CHECK_PUBLIC);
			_bCheckPublicInChildClass = getBooleanStoreValue(CHECK_PUBLIC_IN_CHILD_CLASS);
			_bCheckPublicInTopLevelClass =  getBooleanStoreValue(CHECK_PUBLIC_IN_TOP_LEVEL_CLASS);
			_bCheckProtected = getBooleanStoreValue(CHECK_PROTECTED);
			_bCheckProtectedInChildClass = getBooleanStoreValue(CHECK_PROTECTED_IN_CHILD_CLASS);
			_bCheckProtectedInTopLevelClass = getBooleanStoreValue(CHECK_PROTECTED_IN_TOP_LEVEL_CLASS);
			_bCheckPackage = getBooleanStoreValue(CHECK_PACKAGE);
			_bCheckPackageInChildClass = getBooleanStoreValue(CHECK_PACKAGE_IN_CHILD_CLASS);
			_bCheckPackageInTopLevelClass = getBooleanStoreValue(CHECK_PACKAGE_IN_TOP_LEVEL_CLASS);
		}
		@SuppressWarnings("boxing")
		public CheckType.CType check(Node node, IXASTNode javanode) {

			IXFieldDeclaration fdecl = (IXFieldDeclaration) javanode;
			IXASTNode parent = fdecl.getParent();
			// Only a field whose direct parent is a type declaration is considered; a null parent
			// or any other kind of parent returns FALSE before the cast below can fail.
			if (parent == null || parent.getNodeType() != IXASTNode.TYPE_DECLARATION) {
				return ICheckerType.FALSE;
			}
			
			IXTypeDeclaration tdecl = (IXTypeDeclaration) parent;
			// makes no sense to check interface fields
			if (tdecl.isInterface() || tdecl.isLocalTypeDeclaration()) {
				return ICheckerType.FALSE;
			}
			
			int modifier = fdecl.getModifiers();
			// A static field needs the static switch and a non-static field needs the instance
			// switch; both default to on, so with defaults this gate passes any non-final field.
			if (XModifierUtil.isStatic(modifier)) {
				// Static final fields are never reported, whatever the options say.
				if(!_bCheckStatic || XModifierUtil.isFinal(modifier)){
					return ICheckerType.FALSE;
				}
			}else {
				if(!_bCheckInstance){
					return ICheckerType.FALSE;
				}
			}
			
			// Each access level needs its own switch plus the member or top-level switch; member
			// types use the child-class option. Private fields match no branch and so are never
			// reported.
			if (XModifierUtil.isPublic(modifier)) {
				if (_bCheckPublic) {
					// A member type uses the child-class switch, and any other enclosing type that
					// got past the local-type test uses the top-level switch. If that second
					// switch is off, the field falls through to FALSE rather than trying the other
					// branch.
					if (tdecl.isMemberTypeDeclaration()) {
						if (_bCheckPublicInChildClass) {
							return ICheckerType.TRUE;
						}
					}else if (_bCheckPublicInTopLevelClass) {
						return ICheckerType.TRUE;
					}
				}
			} else if (XModifierUtil.isProtected(modifier)) {
				// Example with the defaults: a protected instance field in a top-level class
				// passes the instance gate, but the protected switch is off, so it falls through
				// and returns FALSE.
				if (_bCheckProtected) {
					if (tdecl.isMemberTypeDeclaration()) {
						if (_bCheckProtectedInChildClass) {
							return ICheckerType.TRUE;
						}
					}else if (_bCheckProtectedInTopLevelClass) {
						return ICheckerType.TRUE;
					}
				}
			} else if (XModifierUtil.isPackagePrivate(modifier)) {
				if (_bCheckPackage) {
					if (tdecl.isMemberTypeDeclaration()) {
						if (_bCheckPackageInChildClass) {
							return ICheckerType.TRUE;
						}
					}else if (_bCheckPackageInTopLevelClass) {
						return ICheckerType.TRUE;
					}
				}
			} 
			return ICheckerType.FALSE;
		}
		
	}

	// field declaration nodes
	private static final int[] HEAD_NODES = { IXASTNode.FIELD_DECLARATION };

	public final static String WHAT_TO_CHECK = "WHAT_TO_CHECK";
	public final static String CHECK_PUBLIC = "OOP.APF";
	public final static String CHECK_PROTECTED = "OOP.APROF";
	public final static String CHECK_PACKAGE = "OOP.APPF";
	public final static String ACCESSIBILITY = "ACCESSIBILITY";

	public final static String CHECK_PUBLIC_IN_TOP_LEVEL_CLASS = "CHECK_PUBLIC_IN_TOP_LEVEL_CLASS";
	public final static String CHECK_PUBLIC_IN_CHILD_CLASS = "CHECK_PUBLIC_IN_CHILD_CLASS";
	public final static String CHECK_PROTECTED_IN_TOP_LEVEL_CLASS = "CHECK_PROTECTED_IN_TOP_LEVEL_CLASS";

	public final static String CHECK_PROTECTED_IN_CHILD_CLASS = "CHECK_PROTECTED_IN_CHILD_CLASS";
	public final static String CHECK_PACKAGE_IN_TOP_LEVEL_CLASS = "CHECK_PACKAGE_IN_TOP_LEVEL_CLASS";
	public final static String CHECK_PACKAGE_IN_CHILD_CLASS = "CHECK_PACKAGE_IN_CHILD_CLASS";
	
	public final static String CHECK_INSTANCE = "CHECK_INSTANCE";
	public final static String CHECK_STATIC = "CHECK_STATIC";
	

	public final static boolean CHECK_INSTANCE_DEFAULT = true;
	public final static boolean CHECK_STATIC_DEFAULT = true;
	public final static boolean CHECK_PUBLIC_DEFAULT = true;
	/**
	 * With the defaults only public fields are reported, because the protected and package
	 * switches start off.
	 */
	public final static boolean CHECK_PROTECTED_DEFAULT = false;
	public final static boolean CHECK_PACKAGE_DEFAULT = false;

	/**
	 * The member and top-level switches all default to on, so once an access switch is on, fields
	 * are reported in nested and top-level classes alike.
	 */
	public final static boolean CHECK_PUBLIC_IN_TOP_LEVEL_CLASS_DEFAULT = true;
	public final static boolean CHECK_PUBLIC_IN_CHILD_CLASS_DEFAULT = true;
	public final static boolean CHECK_PROTECTED_IN_TOP_LEVEL_CLASS_DEFAULT = true;

	public final static boolean CHECK_PROTECTED_IN_CHILD_CLASS_DEFAULT = true;
	public final static boolean CHECK_PACKAGE_IN_TOP_LEVEL_CLASS_DEFAULT = true;
	public final static boolean CHECK_PACKAGE_IN_CHILD_CLASS_DEFAULT = true;

	public AF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		// The display assumes the checker matched a field declaration node, since it reads that
		// node back instead of the javanodes list.
		head_node.setNodeChecker(new FieldChecker());
		head_node.setErrorDisplay(new FieldError());
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class FieldError implements IJavaErrorDisplay {

		/**
		 * Builds the messages from the current node alone; the javanodes argument is not read.
		 * Example: static protected int x; yields arguments Static, "protected" and x.
		 */
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node) throws Exception {
			// The current node is the field declaration the checker matched, so the cast holds.
			IXFieldDeclaration fdecl = (IXFieldDeclaration) node.getCurrentJavaNode();

			int mods = fdecl.getModifiers();
			// For a package-private field this string is used as returned, with no quotes added
			// below.
			String access_string = XModifierUtil.getAccessibilityString(mods);
			
			String type;
			// The first message argument is "Instance" or "Static", taken from the same modifiers
			// the checker tested.
			if (!XModifierUtil.isStatic(mods)) {
				type = "Instance";
			}else {
				type = "Static";
			}
			
			// Every access level except package-private has its keyword wrapped in double quotes
			// in the message.
			if (!XModifierUtil.isPackagePrivate(fdecl.getModifiers())) {
				access_string = '"' + access_string + '"';
			}

			List<JtestError> errors = new ArrayList<JtestError>();
			List<IXVariableDeclarationFragment> frags = fdecl.fragments();
			// Produces one error per declared variable, positioned at its name. Example: public
			// int a, b; yields two errors.
			for (IXVariableDeclarationFragment frag : frags) {
				JtestError err = new JtestError(getPosition(frag.getName()), 
						getErrorMessage(1, type, access_string, frag.getName().getIdentifier()));
				errors.add(err);
			}
			// The list holds concrete JtestError objects, and toJtestErrorArray turns it into the
			// List of IJtestError that the interface returns; an empty fragment list gives an
			// empty result.
			return toJtestErrorArray(errors);
		}

	}
}
