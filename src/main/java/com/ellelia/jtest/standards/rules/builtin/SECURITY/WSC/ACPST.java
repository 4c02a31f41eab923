/*
 * Reports invocations of printStackTrace declared on Throwable or a type whose class hierarchy
 * contains it. Two boolean parameters narrow the match. build installs the error display and
 * checker and reads IGNORE_OVERLOADED and IGNORE_OVERRIDDEN from the rule store into fields. The
 * checker consults those fields for every METHOD_INVOCATION node. When it returns TRUE,
 * StackTraceError turns the first node into one error positioned at the method name.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * ACPST  Reports calls to Throwable's 'printStackTrace()'.
 */
public class ACPST extends LicensedJavaParameterizedRule {

    //////////////////////////////////////////////////
    // inner classes
    //////////////////////////////////////////////////
    
    private final class StackTraceChecker implements IJavaNodeChecker {

        public StackTraceChecker() {
            super();
        }

        /**
         * Filters in order: resolved binding, method name, declaring type, then parameter count.
         * The first failing test returns FALSE.
         */
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXMethodInvocation methInv = (IXMethodInvocation) javanode;
            IXMethodBinding mbind = methInv.resolveMethodBinding();
            if (isNullBinding(mbind)) return FALSE;
            String name = methInv.getName().getIdentifier();
            // The identifier is compared only after the binding resolved, so unresolved calls are
            // never reported.
            if (!PRINT_STACK_TRACE.equals(name)) return FALSE;
            IXTypeBinding declType = mbind.getDeclaringClass();
            // With IGNORE_OVERRIDDEN set, only calls whose declaring class is exactly
            // java.lang.Throwable count. A printStackTrace declared in a subclass is then skipped.
            if(_bIgnoreOverriddenObj){
            	 if(!IJavaCommonTypeNames.JAVA_LANG_THROWABLE.equals(declType.getQualifiedName()))
            		 return FALSE; 
            }
            else{
            	// Otherwise any declaring type whose class hierarchy list contains Throwable
            	// qualifies, including overriding subclasses.
            	List<IXTypeBinding> hier = declType.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
            	if(!declType.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_LANG_THROWABLE))
             	   return FALSE;            	
            }
            // With IGNORE_OVERLOADED set, only the no-argument form counts. For example,
            // e.printStackTrace(System.out) has one parameter and is skipped.
            if(_bIgnoreOverloadedObj){
            	int paramLength =  mbind.getParameterTypes().length;
                if(paramLength!=0)
                	return FALSE;
            }                      
            return TRUE;
        }
    }

    //////////////////////////////////////////////////

    private final class StackTraceError implements IJavaErrorDisplay {
        public StackTraceError() {
            super();
        }

        public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            // The first node is the invocation the checker accepted.
            IXMethodInvocation methInv = (IXMethodInvocation) javanodes.get(0);
            JtestError err = new JtestError(getPosition(methInv.getName()), getErrorMessage(1));
            return toJtestErrorArray(err);
        }
    }
    
    //////////////////////////////////////////////////
    // body of the class
    //////////////////////////////////////////////////
    
	private static final int[] METH_INVS = {IXASTNode.METHOD_INVOCATION}; // METHOD_INVOCATION
	private static final String PRINT_STACK_TRACE = "printStackTrace";   
	
	//params	
	public static final String IGNORE_OVERRIDDEN = "IGNORE_OVERRIDDEN";
	public static final String IGNORE_OVERLOADED = "IGNORE_OVERLOADED";	
	public static final boolean IGNORE_OVERRIDDEN_DEFAULT = true;
	public static final boolean IGNORE_OVERLOADED_DEFAULT = true;
	/**
	 * false until build reads the store value.
	 */
	private boolean _bIgnoreOverriddenObj = false;
	private boolean _bIgnoreOverloadedObj = false;


	public ACPST(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    protected void build(Node head_node) {
        head_node.setErrorDisplay(new StackTraceError());
        head_node.setNodeChecker(new StackTraceChecker());
        // The checker reads these two fields on every call, so they hold whatever build last
        // loaded.
        _bIgnoreOverloadedObj   = getBooleanStoreValue(IGNORE_OVERLOADED);
        _bIgnoreOverriddenObj   = getBooleanStoreValue(IGNORE_OVERRIDDEN);
    }

    protected int[] getHeadNodeTypes() {
        return METH_INVS;
    }
}
