/*
 * Flags the run method of a non-interface class that PrivilegedActionUtil recognises as a
 * privileged action, using the inherited _checkPA and _checkPEA flags, when that method has a body
 * and is not final. PrivilegedMethodChecker stores one error on the node and returns TRUE, with
 * DefaultJavaSingleErrorDisplay as the display. build calls super.build before it reads the
 * IGNORE_FINAL_CLASS option.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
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


public class PRMF extends AbstractPrivilegedActionRule {

	private final class PrivilegedMethodChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
			IXTypeBinding ixtb = xtd.resolveBinding();
			// When IGNORE_FINAL_CLASS is set, a final class is exempt, because in Java a final
			// class cannot be subclassed and so its run method cannot be overridden.
			if (isNullBinding(ixtb)
					|| ixtb.isInterface() 
					|| (_ignoreFinalClass && XModifierUtil.isFinal(ixtb.getModifiers()))
					|| !PrivilegedActionUtil.isPrivilegedAction(ixtb, _checkPA, _checkPEA)) {
				return ICheckerType.FALSE;
			}
			// When the option is set, a non-static class is also exempt if
			// PrivilegedActionUtil.isEnclosedFinal reports true for its declaration.
			if (_ignoreFinalClass && !XModifierUtil.isStatic(ixtb.getModifiers())){
				if ( PrivilegedActionUtil.isEnclosedFinal(xtd)) {
					return ICheckerType.FALSE;
				}
			}
			IXMethodDeclaration xmd = PrivilegedActionUtil.getRunMethod(xtd);
			// There is no error when the class has no run method, when run has no body, or when
			// run is final; for example, a non-final class whose run is final passes.
			if (xmd == null || xmd.getBody() == null || XModifierUtil.isFinal(xmd.getModifiers())) {
				return ICheckerType.FALSE; 
			}
			String name = xtd.getName().getIdentifier();
			JtestError error = new JtestError(getPosition(xmd.getName()), getErrorMessage(1, name));
			// The single error is stored on the node under the key ERROR.
			node.setAttribute("ERROR", error);
			return ICheckerType.TRUE;
		}
	}
	
	public static final String IGNORE_FINAL_CLASS = "IGNORE_FINAL_CLASS";
	public static final boolean IGNORE_FINAL_CLASS_DEFAULT = true;

	private boolean _ignoreFinalClass = false;

	public PRMF(JtestRuleTemplate template) {
		super(template);
	}

	@Override
	protected void build(Node head_node) {
		super.build(head_node);
		_ignoreFinalClass = getBooleanStoreValue(IGNORE_FINAL_CLASS);
	}

	@Override
	protected IJavaErrorDisplay getErrorDisplay() {
		return new DefaultJavaSingleErrorDisplay();
	}

	@Override
	protected IJavaNodeChecker getNodeChecker() {
		return new PrivilegedMethodChecker();
	}
}
