/*
 * Reports EJB code that touches the security manager, using a visitor handed to the base rule that
 * checks every method invocation and class instance creation. A call to System.setSecurityManager
 * is error 1. Creating an object whose type hierarchy includes java.lang.SecurityManager is error
 * 2. When _checkIndirect is set, a call to a method whose body does either, directly or through
 * the methods it calls, is error 3. Indirect results come from EJB_SMSN_Cache, a single instance
 * shared across rules as a cross-rule attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractWebComponentRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;

import java.util.List;

public class SMSN extends AbstractEJBRule {
	private final static String JAVA_LANG_SECURITYMANAGER = "java.lang.SecurityManager"; //$NON-NLS-1$
	private final static String JAVA_LANG_SYSTEM = "java.lang.System"; //$NON-NLS-1$
	private final static String SET_SECURITY_MANAGER = "setSecurityManager"; //$NON-NLS-1$

	public SMSN(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	@Override
	protected AbstractEJBRule.EJBVisitor getEJBVisitor() {
		return new SecurityManagerVisitor();
	}
	
	private static boolean isSetSecurityManager(IXMethodBinding ixmb){
		// The name is tested first, then the declaring class, so a setSecurityManager method
		// declared in any class other than java.lang.System is not matched.
		if(SET_SECURITY_MANAGER.equals(ixmb.getName())){
			IXTypeBinding xTypeBinding = ixmb.getDeclaringClass();
			// A declaring class that cannot be resolved is treated as no match.
			if(isNullBinding(xTypeBinding) || !JAVA_LANG_SYSTEM.equals(xTypeBinding.getQualifiedName2())){
				return false;
			}
			return true;
		}
		return false;
	}
	
	private static boolean isSecurityManager(IXTypeBinding ixtb) {
		// A class that extends java.lang.SecurityManager, directly or further down, is matched
		// through its supertype hierarchy.
		List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
		return ixtb.isHierarchyContain(hierarchy, JAVA_LANG_SECURITYMANAGER);
	}
	
	private static final String EJB_SMSN_CACHE = "EJB_SMSN_CACHE";
	
	private static final Object LOCK = new Object();
	
	/**
	 * Returns whether the invoked method uses a SecurityManager, directly or
	 * through the methods it calls. Results are shared between rules in a cache.
	 */
	private boolean isIndirectSecurityManager(IXMethodBinding ixmb) {
		EJB_SMSN_Cache cache;
		// LOCK is static, so every instance of this rule synchronizes on it; this makes the lookup
		// and creation of the shared cache happen once, and only the lookup is guarded, not the
		// computation.
		synchronized (LOCK) {
			cache = (EJB_SMSN_Cache) getCrossRuleAttribute(EJB_SMSN_CACHE);
			if (cache == null) {
				cache = new EJB_SMSN_Cache();
				setCrossRuleAttribute(EJB_SMSN_CACHE, cache);
			}
		}
		
		// The signature includes the declaring type, so methods with the same name in different
		// classes get separate results.
		String ms = ixmb.getMethodSignatureWithDeclType(true);
		// computeResult reads the method binding from index 1 of this array.
		Object[] args = {ms, ixmb};
		return (Boolean) cache.getResultNoExceptions(args);
	}

	/**
	 * Error (1) Explicitly setting SecurityManager class in EJB Code. 
	 * Error (2) EJB should not instantiate class extended from java.lang.SecurityManager
	 * Error (3) SecurityManager is being used from a method called within the EJB.
	 */
	private final class SecurityManagerVisitor extends AbstractEJBRule.EJBVisitor{
		
		@Override
		public boolean visit(IXMethodInvocation xmi) {
			super.addError(checkMethodInvocation(xmi));
			// Returning true lets the visit go on into child nodes, so invocations nested inside
			// arguments are checked too.
			return true;
		}
		
		@Override
		public boolean visit(IXClassInstanceCreation xcic) {
			super.addError(checkClassInstanceCreation(xcic));
			return true;
		}
		
		private JtestError checkClassInstanceCreation(IXClassInstanceCreation xcic) {
			IXTypeBinding ixtb = xcic.resolveTypeBinding();
			if (isNullBinding(ixtb) || !isSecurityManager(ixtb)) {
				return null;
			}
			// Error (2) EJB should not instantiate class extended from java.lang.SecurityManager
			IXType xt = xcic.getType();
			// The message shows the created type as it is written in the source.
			return new JtestError(getPosition(xt), getErrorMessage(2, xt.toString()));
		}
		
		private JtestError checkMethodInvocation(IXMethodInvocation xmi) {
			IXMethodBinding ixmb = xmi.resolveMethodBinding();
			if (!isNullBinding(ixmb)) {
				IXSimpleName xsn = xmi.getName();
				// Error (1) Explicitly setting SecurityManager class in EJB Code.
				if (isSetSecurityManager(ixmb)) {
					return new JtestError(getPosition(xsn), getErrorMessage(1));
				}
				// Error (3) SecurityManager is being used from a method called within the EJB.
				if (_checkIndirect && isIndirectSecurityManager(ixmb)) {
					String name = xsn.getIdentifier();
					return new JtestError(getPosition(xsn), getErrorMessage(3, name));
				}
			}
			return null;
		}
		
	}

	private final class EJB_SMSN_Cache extends AbstractWebComponentRule.WebComponentCache {

		protected Object computeResult(Object[] args) throws Exception {
			IXMethodBinding ixmb = (IXMethodBinding) args[1];
			// The search starts at depth 1, and each nested call level adds one.
			return isSecurityManagerUsed(ixmb, 1);
		}

		private boolean isSecurityManagerUsed(IXMethodBinding ixmb, int depth) {
			IXMethodDeclaration xmd = getMethodDeclaration(ixmb, depth);
			// When no method declaration is found for the binding, the method is treated as not
			// using a security manager.
			if (xmd == null) {
				return false;
			}
			
			// class instance creations
			List<IXClassInstanceCreation> xcics = xmd.findNodes(new int[] { IXASTNode.CLASS_INSTANCE_CREATION });
			// Object creations in the body are scanned before any call is followed.
			for (IXClassInstanceCreation xcic : xcics) {
				IXTypeBinding ixtb = xcic.resolveTypeBinding();
				if (!isNullBinding(ixtb) && isSecurityManager(ixtb)) {
					return true;
				}
			}
			
			// method invocations
			List<IXMethodInvocation> xmis = xmd.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
			for (IXMethodInvocation xmi : xmis) {
				IXMethodBinding ixmb0 = xmi.resolveMethodBinding();
				if (!isNullBinding(ixmb0)) {
					if (isSetSecurityManager(ixmb0)) {
						return true;
					}
					// Example: A calls B and B calls System.setSecurityManager; then
					// isSecurityManagerUsed(A, 1) reaches B at depth 2, finds the call and returns
					// true, which marks the call to A as error 3.
					if (isSecurityManagerUsed(ixmb0, depth+1)) {
						return true;
					}
				}
			}
			
			// Reached only when no creation and no call in the body, or in the methods it calls,
			// involves the security manager.
			return false;
		}
		
	}
}
