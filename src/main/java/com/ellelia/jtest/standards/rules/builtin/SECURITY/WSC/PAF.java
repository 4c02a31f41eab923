/*
 * Flags concrete, non-final classes that extend PrivilegedActionException or that
 * PrivilegedActionUtil classifies as a privileged action type. customBuildAction reads two boolean
 * options from the rule store. The _checkPA and _checkPEA flags come from
 * AbstractPrivilegedActionRule. The inner PrivilegedChecker inspects each class, and each hit
 * stores a single JtestError under the node's ERROR attribute for DefaultJavaSingleErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.BV.AbstractPrivilegedActionRule;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.PrivilegedActionUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class PAF extends AbstractPrivilegedActionRule {
	/**
	 * Both flags stay false until customBuildAction copies the CHECK_PAE and IGNORE_ENCLOSED_FINAL
	 * store values into them.
	 */
	private            boolean _checkPAE            = false;
	private            boolean _ignoreEnclosedFinal = false;
	public static final String  CHECK_PAE                    = "CHECK_PAE"; //$NON-NLS-1$
	public static final String  IGNORE_ENCLOSED_FINAL        = "IGNORE_ENCLOSED_FINAL"; //$NON-NLS-1$
	public static final boolean CHECK_PAE_DEFAULT            = true;
	public static final boolean IGNORE_ENCLOSED_FINAL_DEFAULT= true;
	private static final String PRIVILEGED_ACTION_EXCEPTION  = "java.security.PrivilegedActionException";//$NON-NLS-1$

	public PAF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void customBuildAction(){
		_checkPAE = getBooleanStoreValue( CHECK_PAE );
		_ignoreEnclosedFinal = getBooleanStoreValue( IGNORE_ENCLOSED_FINAL );
	}

	@Override
	protected IJavaErrorDisplay getErrorDisplay() {
		return new DefaultJavaSingleErrorDisplay();
	}

	@Override
	protected IJavaNodeChecker getNodeChecker() {
		return new PrivilegedChecker();
	}

	private final class PrivilegedChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
			IXTypeBinding ixtb = xtd.resolveBinding();
			// Unresolved bindings, interfaces, abstract classes and final classes are never
			// reported.
			if( isNullBinding(ixtb) || ixtb.isInterface() 
					|| XModifierUtil.isAbstract(ixtb.getModifiers()) 
					|| XModifierUtil.isFinal(ixtb.getModifiers()))
					return ICheckerType.FALSE;
			// Only with the option on: a non-static nested class that PrivilegedActionUtil finds
			// enclosed in a final class is skipped, while static nested classes are still checked.
			if(_ignoreEnclosedFinal && !XModifierUtil.isStatic(ixtb.getModifiers())) {
				if(PrivilegedActionUtil.isEnclosedFinal(xtd))
					return ICheckerType.FALSE;
			}
			IXSimpleName xsn = xtd.getName();
			String name = xsn.getIdentifier();
			JtestError error;

			// The exception check runs first and returns on a hit, so a class that matches both
			// checks is reported once, with message 1 naming PrivilegedActionException.
			if(_checkPAE) {
				List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.CLASS, false, true);
				if(ixtb.isHierarchyContain(hierarchy, PRIVILEGED_ACTION_EXCEPTION)) {
					error = new JtestError(getPosition(xsn),
							getErrorMessage(1, name, "PrivilegedActionException")); //$NON-NLS-1$
					node.setAttribute("ERROR", error); //$NON-NLS-1$
					return ICheckerType.TRUE;
				}
			}

			// The utility returns the matched type name, which fills message 2; null means neither
			// enabled kind matched.
			if(_checkPA || _checkPEA) {
				String type = PrivilegedActionUtil.getPrivilegedActionType(ixtb, _checkPA, _checkPEA);
				if(type != null) {
					error = new JtestError(getPosition(xsn),
							getErrorMessage(2, name, type));
					node.setAttribute("ERROR", error); //$NON-NLS-1$
					return ICheckerType.TRUE;
				}
			}
			return ICheckerType.FALSE;
		}
	}
}
