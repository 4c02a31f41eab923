/*
 * Flags calls to AccessController.doPrivileged whose first argument creates an anonymous class.
 * The framework passes each METHOD_INVOCATION node to the checker that build installs. The checker
 * first confirms the call through its resolved binding. It then inspects the first argument. On a
 * match it stores a JtestError under the ERROR attribute, which the single-error display installed
 * beside it reports.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * ACDP  Reports AccessController.doPrivileged calls whose action is an anonymous class.
 */
public class ACDP extends LicensedJavaRule {
	
	private final class AccessControllerChecker implements IJavaNodeChecker {

		public AccessControllerChecker() {		
			super();
		}

		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			// The cast holds because HEAD_NODES lists only METHOD_INVOCATION.
			IXMethodInvocation xmi = (IXMethodInvocation) javanode;			
			if(!isAccessControllerDoPrivileged(xmi)) return FALSE;
			// get(0) relies on isAccessControllerDoPrivileged having required at least one
			// parameter.
			IXExpression xe = xmi.arguments().get(0);
			if(xe.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
				IXClassInstanceCreation xcic = (IXClassInstanceCreation) xe;
				IXAnonymousClassDeclaration xacd = xcic.getAnonymousClassDeclaration();
				// A creation without a class body, such as new MyAction(), yields null here and is
				// not reported.
				if(xacd != null) {
					// The written type of the creation becomes the argument of message 1.
					String name = xcic.getType().toString();				
					// The error sits on the doPrivileged name, not on the anonymous class.
					JtestError error = new JtestError(getPosition(xmi.getName()), getErrorMessage(1, name));
			        node.setAttribute("ERROR", error);
			        return TRUE;
				}
		    }		    
		    return FALSE;
		}
		
		/**
		 * Matches by resolved method name and declaring class, so an unrelated method named
		 * doPrivileged on another type is ignored.
		 */
		private boolean isAccessControllerDoPrivileged(IXMethodInvocation xmi) {
			IXMethodBinding ixmb = xmi.resolveMethodBinding();
			if(!ACDP.isNullBinding(ixmb)){
				String methodName = ixmb.getName();
				String typeName   = ixmb.getDeclaringClass().getQualifiedName2();				
				if(DO_PRIVILEGED.equals(methodName) && JAVA_SECURITY_ACCESSCONTROLLER.equals(typeName)){
					if(ixmb.getParameterTypes().length > 0) return true;
				}
			}
			return false;
		}		
	}	
	
    
    //////////////////////////////////////////////////
    // body of the class
    //////////////////////////////////////////////////
    
	private static final int[] HEAD_NODES = {IXASTNode.METHOD_INVOCATION}; // METHOD_INVOCATION
	
	private static final String DO_PRIVILEGED = "doPrivileged";
	private static final String JAVA_SECURITY_ACCESSCONTROLLER = "java.security.AccessController";
	
    public ACDP(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    protected void build(Node head_node) {
        head_node.setNodeChecker(new AccessControllerChecker());
        head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

}
