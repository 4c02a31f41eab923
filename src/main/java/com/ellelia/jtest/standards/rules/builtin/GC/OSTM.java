/*
 * Checks each parameter and variable declaration fragment whose type is exactly
 * java.io.ObjectOutputStream and reports when writeObject is called on it with no later reset() or
 * close(). Streams declared as try-with-resources resources are skipped. Otherwise an OSTMFollower
 * is run over the variable's uses with following into other methods turned off, and the follower's
 * final state decides the result. Each writeObject call restarts the tracking of reset and close.
 * Reassigning the variable either stops the follower while a violation is pending or clears its
 * state, and an external call stops it without a violation. A reported error names the variable
 * and is stored on the node under "ERROR".
 */
package com.ellelia.jtest.standards.rules.builtin.GC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports ObjectOutputStream variables on which writeObject is called
 * without a following reset() or close().
 */

public class OSTM extends JavaRule{
    
    private static final String OBJECT_OUTPUT_STREAM_CLASSNAME = "java.io.ObjectOutputStream";
    
    /**
     * The follower compares these keys, written as type$signature, with the qualified method names
     * it receives.
     */
    private static final String OBJECT_OUTPUT_STREAM_RESET_METHOD = "java.io.ObjectOutputStream$reset()";
    
    private static final String OBJECT_OUTPUT_STREAM_CLOSE_METHOD = "java.io.ObjectOutputStream$close()";
    
    private static final String OBJECT_OUTPUT_STREAM_WRITE_METHOD = "java.io.ObjectOutputStream$writeObject(java.lang.Object)";
    
    private static final int[] HEAD_NODES = {
        IXASTNode.SINGLE_VARIABLE_DECLARATION,
        IXASTNode.VARIABLE_DECLARATION_FRAGMENT
    };
    
    public OSTM(JtestRuleTemplate pTemplate)    {
        super(pTemplate);
    }

    protected void build(Node<IXASTNode, IXCompilationUnit> pHeadNode)   {
        pHeadNode.setNodeChecker(new OSTMChecker());
        pHeadNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    protected int[] getHeadNodeTypes()  {
        return HEAD_NODES;
    }

    private final class OSTMChecker implements IJavaNodeChecker {

        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> pNode, IXASTNode xNode) throws Exception {
            IXVariableBinding xBinding = null;
            boolean bSingleVar = false;
            if (IXASTNode.SINGLE_VARIABLE_DECLARATION == xNode.getNodeType()) {
                xBinding = ((IXSingleVariableDeclaration) xNode).resolveBinding();
                bSingleVar = true;
            } else if (IXASTNode.VARIABLE_DECLARATION_FRAGMENT == xNode.getNodeType()) {
                xBinding = ((IXVariableDeclarationFragment) xNode).resolveBinding();
            } else {
                return ICheckerType.FALSE;
            }
            // Both accepted node kinds are variable declarations, so this cast holds for either
            // branch.
            IXVariableDeclaration xVariableDeclaration = (IXVariableDeclaration) xNode;
            if (xBinding == null) {
                return ICheckerType.FALSE;
            }
            IXTypeBinding xTypeBinding = xBinding.getType();
            if (xTypeBinding == null) {
                return ICheckerType.FALSE;
            }
            // Exact comparison means variables typed as a subclass of ObjectOutputStream are not
            // examined.
            String sQualifiedName = xTypeBinding.getQualifiedName2();
            if (!OBJECT_OUTPUT_STREAM_CLASSNAME.equals(sQualifiedName)) {
                return ICheckerType.FALSE;
            }
            // Streams declared as try-with-resources are closed automatically.
            if (isExpandedByTryWithResource(xNode)) {
                return ICheckerType.FALSE;
            }
            // The follower keeps the declaration so it can detect reassignment by name.
            OSTMFollower ostmFollower = new OSTMFollower(xVariableDeclaration);
            Map<String, Object> followerOptions = new HashMap<>(1);
            followerOptions.put("isParameter", xBinding.isParameter());
            // Calls into other methods are not followed, so a reset done in a helper method is not
            // seen here.
            followerOptions.put("followToOtherMethods", Boolean.FALSE);
            if (bSingleVar) {
                StandardsUtil.followWithVariable((IXSingleVariableDeclaration) xVariableDeclaration, ostmFollower,
                        followerOptions);
            } else {
                StandardsUtil.followWithVariable((IXVariableDeclarationFragment) xVariableDeclaration, ostmFollower,
                        followerOptions);
            }
            // Only the follower's state at the point it stopped or finished decides whether to
            // report.
            if (!ostmFollower.isViolation()) {
                return ICheckerType.FALSE;
            }
            JtestError error = new JtestError(getPosition(xVariableDeclaration),
                    getErrorMessage(1, xBinding.getName()));
            pNode.setAttribute("ERROR", error);
            return ICheckerType.TRUE;
        }

        /**
         * Climbs through all ancestors, so try (ObjectOutputStream o = ...) is found even when
         * nested inside other statements.
         */
        private boolean isExpandedByTryWithResource(IXASTNode xNode) {
            IXASTNode xParent = xNode.getParent();
            while (xParent != null) {
                if (xParent instanceof IXTryStatement) {
                    List<IXExpression> xTryStatResources = ((IXTryStatement) xParent).getResources();
                    for (IXExpression xTryStatResource : xTryStatResources) {
                        // The match must be containment within a resource expression; a
                        // declaration in the try body does not count.
                        if (xTryStatResource.contain(xNode, true)) {
                            return true;
                        }
                    }
                }
                xParent = xParent.getParent();
            }
            return false;
        }
    }

    class OSTMFollower extends AbstractFollowerVariable {
        /**
         * Reset and close flags only cover the time since the most recent writeObject.
         */
        private boolean _bIsResetAfterWriteObject = false;
        private boolean _bIsCloseAfterWriteObject = false;
        /**
         * Set by writeObject; cleared by reassignment with no pending violation and by
         * externalCall.
         */
        private boolean _bIsWriteObject = false;
        private IXVariableDeclaration _xVariableDeclaration = null;

        public OSTMFollower(IXVariableDeclaration xVariableDeclaration) {
            _xVariableDeclaration = xVariableDeclaration;
        }

        @Override
        public void methodInvocation(String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation) {
            // Base handling runs first, before this follower updates its flags.
            super.methodInvocation(sQualifiedNameMethod, xMethodInvocation);
            // reset() or close() before any writeObject is ignored, because this flag is still
            // false then.
            if (_bIsWriteObject) {
                if (OBJECT_OUTPUT_STREAM_RESET_METHOD.equals(sQualifiedNameMethod)) {
                    _bIsResetAfterWriteObject = true;
                }
                if (OBJECT_OUTPUT_STREAM_CLOSE_METHOD.equals(sQualifiedNameMethod)) {
                    _bIsCloseAfterWriteObject = true;
                }
            }
            // Checked after the reset/close test, so the sequence writeObject, reset, writeObject
            // ends in a violation again.
            if (OBJECT_OUTPUT_STREAM_WRITE_METHOD.equals(sQualifiedNameMethod)) {
                _bIsWriteObject = true;
                _bIsResetAfterWriteObject = false;
                _bIsCloseAfterWriteObject = false;
            }
        }

        @Override
        public void assignment(IXExpression xLeftHandSide, IXExpression xRightHandSide) {
            super.assignment(xLeftHandSide, xRightHandSide);
            // Every simple name on the left side is compared, so a qualified target whose parts
            // include the variable's name also matches.
            List<IXASTNode> subLeftNodes = xLeftHandSide.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
            for (IXASTNode subLeftNode : subLeftNodes) {
                IXSimpleName xSimpleName = (IXSimpleName) subLeftNode;
                // Matching is by name text, not binding, so another variable with the same name is
                // treated as this one.
                if (_xVariableDeclaration.getName().getFullyQualifiedName().equals(xSimpleName.getFullyQualifiedName())) {
                    // Variable is reassigned: report a pending violation, otherwise start over.
                    if (isViolation()) {
                        // Stopping here freezes the pending violation so the later checker call
                        // still sees it.
                        stop();
                        return;
                    }
                    _bIsResetAfterWriteObject = false;
                    _bIsCloseAfterWriteObject = false;
                    // Without a pending violation, the new value starts fresh tracking.
                    _bIsWriteObject = false;
                }
            }
        }

        @Override
        public void initializedExpression(String sQualifiedNameInitType, IXExpression xInitializer) {
            super.initializedExpression(sQualifiedNameInitType, xInitializer);
            // Following stops at an initializer but keeps the current flags.
            stop();
        }

        public void externalCall() {
            // Clearing the write flag makes isViolation false, so a stream handed to external code
            // is never reported.
            _bIsWriteObject = false;
            stop();
        }

        /**
         * For example, writeObject followed by close() gives false, and writeObject with no later
         * call gives true.
         */
        public boolean isViolation() {
            if (!_bIsWriteObject) {
                return false;
            }
            return !_bIsResetAfterWriteObject && !_bIsCloseAfterWriteObject;
        }
    }
}
