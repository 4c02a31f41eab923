/*
 * Flags calls to the listed Thread, ThreadGroup and Runtime methods wherever the resolved method's
 * declaring class is one of that method's owner classes. The rule registers method invocations as
 * its only head node type, and build attaches a NodeChecker and a single-error display to each
 * head node. For each invocation the checker resolves the method binding and looks up the invoked
 * name in METHODS_TO_AVOID. On a match it stores a JtestError under the "ERROR" attribute, using
 * that entry's message index and text such as "Thread.stop()", and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Implements rule THRD.
 */
public class THRD extends JavaRule {

    /**
     * Runs once per method invocation node and decides whether that call is a forbidden one.
     */
    private class NodeChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode)
                throws Exception {
            
            // Virtual nodes are never reported.
            if (javaNode.isVirtualNode()) {
                return ICheckerType.FALSE;
            }
            
            // The cast holds because the only head node type registered is the method invocation
            // node.
            IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javaNode;
            
            IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();
            // Calls whose target cannot be resolved are skipped, so unresolved calls are never
            // flagged.
            if (isNullBinding(xMethodBinding)) {
                return ICheckerType.FALSE;
            }
            
            IXTypeBinding xTypeBinding = xMethodBinding.getDeclaringClass();
            if (xTypeBinding == null) {
                return ICheckerType.FALSE;
            }
            
            IXSimpleName xSimpleName = xMethodInvocation.getName();
            String methodName = xSimpleName.getIdentifier();
            
            // Entries are scanned in list order and the first entry whose name matches decides the
            // outcome.
            for (MethodToAvoid methodToAvoid : METHODS_TO_AVOID) {
                if (!methodToAvoid.getMethodName().equals(methodName)) {
                    continue;
                }   
                
                // Each method name appears in only one entry, so a name match with a foreign owner
                // ends the search; a user class's own stop() therefore returns FALSE.
                if (!methodToAvoid.ownerClassesContain(xTypeBinding.getQualifiedName())) {
                    break;
                }
                
                // Joins the type binding's getName() with the identifier, e.g. "Thread" and "stop"
                // give "Thread.stop()"; String.valueOf turns a null name into "null" instead of
                // throwing.
                String methodNameIdentifier = new StringBuilder(String.valueOf(xTypeBinding.getName()))
                    .append(".")
                    .append(xSimpleName.getIdentifier())
                    .append("()")
                    .toString();
 
                // mark the node as a part of the error
                node.setAttribute("ERROR",
                    new JtestError(getPosition(xSimpleName),
                        getErrorMessage(methodToAvoid.getErrorMessageIndex(), methodNameIdentifier)));
                
                // TRUE tells the framework that this node carries an error.
                return ICheckerType.TRUE;
            }
            
            // Reached when no entry has the invoked name.
            return ICheckerType.FALSE;
        }
    }

    // method invocation nodes
    private static final int[] HEAD_NODE_TYPES = {IXASTNode.METHOD_INVOCATION};

    /**
     * Owner names are compared to getQualifiedName(), so they must be fully qualified.
     */
    private static final String JAVA_LANG_THREAD = "java.lang.Thread"; //$NON-NLS-1$
    private static final String JAVA_LANG_THREAD_GROUP = "java.lang.ThreadGroup"; //$NON-NLS-1$
    private static final String JAVA_LANG_RUNTIME = "java.lang.Runtime"; //$NON-NLS-1$ 
    
    public THRD(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
     */
    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // The checker and display are set on each head node the framework builds for this rule.
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    /**
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
     */
    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODE_TYPES;
    }

    /**
     * Message indexes are shared, so stop and runFinalizersOnExit both use message 1, while
     * resume, suspend and destroy use 2, 3 and 4; List.of makes this table immutable.
     */
    List<MethodToAvoid> METHODS_TO_AVOID = List.of(
        new MethodToAvoid("stop",                 //$NON-NLS-1$
            List.of(JAVA_LANG_THREAD, JAVA_LANG_THREAD_GROUP),
            1),
        new MethodToAvoid("runFinalizersOnExit",  //$NON-NLS-1$
            List.of(JAVA_LANG_RUNTIME),
            1),
        new MethodToAvoid("resume",               //$NON-NLS-1$
            List.of(JAVA_LANG_THREAD, JAVA_LANG_THREAD_GROUP),
            2),
        new MethodToAvoid("suspend",              //$NON-NLS-1$
            List.of(JAVA_LANG_THREAD, JAVA_LANG_THREAD_GROUP),
            3),
        new MethodToAvoid("destroy",              //$NON-NLS-1$
            List.of(JAVA_LANG_THREAD),
            4)
        );

    /**
     * One forbidden method: its simple name, the fully qualified classes that must declare it, and
     * the parameterized message to report.
     */
    private static class MethodToAvoid {

        private final String _methodName;
        private final List<String> _ownerClasses;
        private final int _iErrorMessageIndex;

        MethodToAvoid(String methodName, List<String> ownerClasses, int iErrorMessageIndex) {
            _methodName = methodName;
            _ownerClasses = ownerClasses;
            _iErrorMessageIndex = iErrorMessageIndex;
        }

        String getMethodName() {
            return _methodName;
        }

        /**
         * Exact, case-sensitive match against the qualified names in the list.
         */
        boolean ownerClassesContain(String className) {
            return _ownerClasses.contains(className);
        }
        
        public int getErrorMessageIndex() {
            return _iErrorMessageIndex;
        }

    }
}
