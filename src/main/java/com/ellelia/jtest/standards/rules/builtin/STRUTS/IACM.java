/*
 * Reports calls to methods declared in a Struts Action class when the call sits in a type that is
 * not itself an Action class. Each method invocation node goes to the checker. The checker
 * resolves the called method's declaring class and the enclosing type's binding, and tests both
 * with StrutsUtil.isActionClass, counting indirect superclasses. On a match the checker builds the
 * error itself, positioned at the invoked name, and stores it on the node before returning TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.STRUTS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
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

public class IACM extends JavaRule {

    public IACM(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
     */
    protected void build(Node head_node) {
        head_node.setNodeChecker(new ActionClassMethodChecker());
        head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    /**
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
     */
    protected int[] getHeadNodeTypes() {
        return _HEAD_NODES;
    }

    // method invocation nodes
    private static final int[] _HEAD_NODES = new int[] {
        IXASTNode.METHOD_INVOCATION
    };

    private final class ActionClassMethodChecker implements IJavaNodeChecker {
        /** Flags calls to Action class methods made outside of an Action class */
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXMethodInvocation methInv = (IXMethodInvocation) javanode;
            
            // An unresolved method binding makes this false, so calls that cannot be resolved are
            // never reported.
            boolean isActionClassMethod =  isActionClassMethod(methInv);
            
            // We are calling action method outside of an action class
            if (isActionClassMethod && ! isEnclosedActionClass(methInv)) {
                final IXSimpleName name = methInv.getName();
                JtestError error = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
                // The error is stored on the node under the "ERROR" key, with the invoked method's
                // name as message argument 1.
                node.setAttribute("ERROR", error);
                return ICheckerType.TRUE;
            }
            
            return ICheckerType.FALSE;
        }
        
        /**
         * True only when the called method resolves and its declaring class has Action in its
         * class hierarchy, directly or through intermediate superclasses.
         */
        private boolean isActionClassMethod(IXMethodInvocation methInv) {
            IXMethodBinding methBind = methInv.resolveMethodBinding();
            if (! isNullBinding(methBind)) {
                IXTypeBinding typeBind = methBind.getDeclaringClass();
                return StrutsUtil.isActionClass(typeBind, true);
            }
            return false;
        }
        
        private boolean isEnclosedActionClass(IXASTNode node) {
            // When there is no enclosing type or its binding is null the result is false, so an
            // Action method call in that position is reported.
            IXAbstractTypeDeclaration typeDecl = node.getEnclosingType2();
            if (typeDecl != null) {
                IXTypeBinding typeBind = typeDecl.resolveBinding();
                if (! isNullBinding(typeBind)) 
                    return StrutsUtil.isActionClass(typeBind, true);
                return false;
            }
            return false;
        }
    }
}
