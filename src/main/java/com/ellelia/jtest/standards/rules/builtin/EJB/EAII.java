/*
 * Reports a class that declares an @AroundInvoke interceptor method which also overrides a method
 * declared in an interface. The rule runs on type declarations. For each one, AroundInvokeChecker
 * walks the declared methods. It keeps only methods that have a resolved binding, carry the
 * javax.interceptor.AroundInvoke annotation and have the Object f(InvocationContext) signature. It
 * then looks up the method each one overrides. The first match stores a JtestError on the node
 * under the "ERROR" attribute and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 * An @AroundInvoke method must not override a business method of the business
 * interface.
 */
public class EAII extends JavaRule {
	
	public EAII(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/**
	 * Head nodes are type declarations, so check can cast every node it receives to
	 * IXTypeDeclaration.
	 */
	private final static int [] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };
	
	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		// The checker decides whether a type violates the rule and attaches its error to the node;
		// the single-error display is set alongside it.
		headNode.setNodeChecker(new AroundInvokeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

    /**
     * Inspect AroundInvoke methods in a class.
     *
     */
    private  final class AroundInvokeChecker implements IJavaNodeChecker
    {

        /**
         * Find any @AroundInvoke methods.  Try to determine if any AroundInvoke
         * method overrides a business interface method.
         */

        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
        	throws Exception  {
            final IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
            
            //Only for jdk 1.5 and above
            if(StandardsUtil.isJdk14OrPrevious(javanode)){
            	return FALSE;
            }

            final IXMethodDeclaration[] xmds = xtd.getMethods();
            for ( int i = 0 ; i < xmds.length ; i++ ) {
                final IXMethodDeclaration xmd  = xmds[i];
                final IXMethodBinding     ixmb = xmd.resolveBinding();
                // Methods whose binding could not be resolved are skipped rather than reported.
                if ( ! isNullBinding(ixmb) ) {
                    if (RulesUtil.hasAnnotation(ixmb, "javax.interceptor.AroundInvoke")) {                        
                            // A method with the annotation but a different signature, such as void
                            // f() or Object f(InvocationContext, int), is not considered at all.
                            if (isAroundInvokeFormat(ixmb)) {
                                //determine whether the AroundInvoke method overrides
                                //a business interface method
                                final IXMethodBinding overriddenMethod = ixmb.getOverriddenMethodBinding(false, false);
                                // Only an overridden method whose declaring type is an interface
                                // counts; overriding a superclass method is not reported.
                                if(!isNullBinding(overriddenMethod) && overriddenMethod.getDeclaringClass().isInterface()) { 
                                    final IXTypeBinding ixtb = overriddenMethod.getDeclaringClass();
                                    final String iName = ixtb.getName2();
                                    final IXSimpleName xsn = xmd.getName();
                                    final String name = xsn.getIdentifier();
                                    final JtestError error = new JtestError(getPosition(xsn), getErrorMessage(1, name, iName));
                                    node.setAttribute("ERROR", error);
                                    // Returning here stops at the first offending method, so each
                                    // type gets at most one error.
                                    return TRUE;
                                }
                        }
                    }
                }
            }
                      
            return FALSE;
        }
        
        /**
         * Returns true only when the return type's qualified name equals the java.lang.Object
         * constant and there is exactly one parameter typed javax.interceptor.InvocationContext.
         * Object intercept(InvocationContext ctx) gives true, while a void return or an extra
         * parameter gives false. An unresolved return type throws IllegalStateException, which
         * propagates out of check.
         */
        private boolean isAroundInvokeFormat(final IXMethodBinding ixmb) {
        	IXTypeBinding returnType = ixmb.getReturnType();
        	if (returnType == null) {
        		throw new IllegalStateException("Could nt resolve return type: " + ixmb.getFullyQualifiedName());
        	}
        	
        	String returnTypeName = returnType.getQualifiedName2();
        	if (!IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(returnTypeName)) {
        		return false;
        	}
        	
        	IXTypeBinding[] params = ixmb.getParameterTypes();
        	// The length test must come before params[0] is read; a no-argument method would
        	// otherwise fail with an index error.
        	if (params.length != 1) {
        		return false;
        	}
        	IXTypeBinding param = params[0];
        	String paramQualifiedName = param.getQualifiedName2();
        	if (!"javax.interceptor.InvocationContext".equals(paramQualifiedName)) {
        		return false;
        	}
        	
        	return true;
        }



    }


}
