/*
 * Flags concrete, non-final classes that extend java.security.Permission or
 * java.security.BasicPermission. Rule parameters switch each supertype check on or off and control
 * whether nested types inside final outer types are skipped. build copies the three boolean
 * parameters into fields before installing PermissionChecker, which runs on each type declaration
 * and reads those fields. A hit stores one error on the type's name that names the matched
 * supertype.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

public class PBPSF extends LicensedJavaParameterizedRule {

	/**
	 * Only type declarations are visited by this rule.
	 */
	private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};
	
	/**
	 * Parameter ids.
	 */
	public static final String CHECK_PERMISSION = "CHECK_PERMISSION";
	public static final String CHECK_BASICPERMISSION = "CHECK_BASICPERMISSION";
	public static final String IGNORE_ENCLOSED_FINAL = "IGNORE_ENCLOSED_FINAL";
	
	/**
	 * Types to look for.
	 */
	private static final String PERMISSION = "java.security.Permission";
	private static final String BASICPERMISSION = "java.security.BasicPermission";
	
	/**
	 * Parameter default values.
	 */
	public static final boolean CHECK_PERMISSION_DEFAULT = true;
	public static final boolean CHECK_BASICPERMISSION_DEFAULT = true;
	public static final boolean IGNORE_ENCLOSED_FINAL_DEFAULT = true;
	
	/**
	 * Enabling flags.
	 */
	private boolean _checkPermission = false;
	private boolean _checkBasicPermission = false;
	private boolean _ignoreEnclosedFinal = false;
	
    public PBPSF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		
		// These reads must come before the checker is installed, because the checker reads these
		// fields on every check.
		_checkPermission = getBooleanStoreValue(CHECK_PERMISSION);
		_checkBasicPermission = getBooleanStoreValue(CHECK_BASICPERMISSION);
		_ignoreEnclosedFinal = getBooleanStoreValue(IGNORE_ENCLOSED_FINAL);
		
		head_node.setNodeChecker(new PermissionChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

	@Override
	protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
	
	private final class PermissionChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			
			IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;

			// type binding
			IXTypeBinding ixtb = xtd.resolveBinding();
			// A type whose binding does not resolve cannot have its hierarchy walked, so it is
			// skipped.
			if (isNullBinding(ixtb)) {
				return ICheckerType.FALSE;
			}
			
			// interface
			if (ixtb.isInterface()) {
				// Interfaces, abstract types and final types are all rejected before any hierarchy
				// walk.
				return ICheckerType.FALSE;
			}
			// abstract
			if (XModifierUtil.isAbstract(ixtb.getModifiers())) {
				return ICheckerType.FALSE;
			}
			// final
			if (XModifierUtil.isFinal(ixtb.getModifiers())) {
				return ICheckerType.FALSE;
			}
			
			// non-static types inside a final enclosing type may be skipped
			if (!_ignoreEnclosedFinal || 
					XModifierUtil.isStatic(ixtb.getModifiers()) || !isEnclosedFinal(xtd)) {
				
				String type = getPermissionType(ixtb);
				if (type != null) {
					IXSimpleName xsn = xtd.getName();
					String name = xsn.getIdentifier();
					// Message argument 1 is the declared simple name; argument 2 is the matched
					// supertype's name from getName2.
					JtestError error = new JtestError(getPosition(xsn), getErrorMessage(1, name, type));
					node.setAttribute("ERROR", error);
					return ICheckerType.TRUE;
				}
			}
			
			return ICheckerType.FALSE;
		}

		/**
		 * Walks the class hierarchy list and returns the name of the first entry that matches an
		 * enabled target, or null. With both flags off it always returns null.
		 */
		private String getPermissionType(IXTypeBinding ixtb) {
			List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.CLASS, false, true);
			for (Iterator<IXTypeBinding> iter = hierarchy.iterator(); iter.hasNext(); ) {
				IXTypeBinding ixtb0 = iter.next();
				String qn = ixtb0.getQualifiedName2();
				if (_checkPermission && PERMISSION.equals(qn)) {
					return ixtb0.getName2();
				}
				if (_checkBasicPermission && BASICPERMISSION.equals(qn)) {
					return ixtb0.getName2();
				}
			}
			return null;
		}

		/**
		 * Returns true if any type declaration returned by getEnclosingNodes is final, not only
		 * the nearest one.
		 */
		private boolean isEnclosedFinal(IXTypeDeclaration xtd) {
			List<IXTypeDeclaration> xtds = xtd.getEnclosingNodes(new int[]{IXASTNode.TYPE_DECLARATION});
			for (Iterator<IXTypeDeclaration> iter = xtds.iterator(); iter.hasNext(); ) {
				IXTypeDeclaration xtd0 = iter.next();
				int mods = xtd0.getModifiers();
				if (XModifierUtil.isFinal(mods)) {
					return true;
				}
			}
			return false;
		}

	}
}
