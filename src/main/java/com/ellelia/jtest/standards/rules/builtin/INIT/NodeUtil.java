/*
 * Gives, for a node that passes values into something else, the expressions it passes. For calls
 * and instance creations these are the argument expressions. For an assignment it is the
 * right-hand side, wrapped in a one-element list. All methods are static, and the private
 * constructor keeps the class from being instantiated.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;

import java.util.ArrayList;
import java.util.List;

class NodeUtil {
    /**
     * Returns the argument expressions of a method or constructor invocation
     * or of a class instance creation, or a one-element list holding the
     * right-hand side of an assignment. Returns null for any other node.
     */
    static List<IXExpression> getArgumentNodesIfAny(IXASTNode node) {
        // The node's type code is tested in turn against each supported kind, and the cast in each
        // branch matches the code just tested.
        int type = node.getNodeType();
        if (type == IXASTNode.METHOD_INVOCATION) {
            return ((IXMethodInvocation)node).arguments();
        }
        if (type == IXASTNode.SUPER_METHOD_INVOCATION) {
            return ((IXSuperMethodInvocation)node).arguments();
        }
        if (type == IXASTNode.CONSTRUCTOR_INVOCATION) {
            return ((IXConstructorInvocation)node).arguments();
        }
        if (type == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
            return ((IXSuperConstructorInvocation)node).arguments();
        }
        if (type == IXASTNode.CLASS_INSTANCE_CREATION) {
            return ((IXClassInstanceCreation)node).arguments();
        }
        if (type == IXASTNode.ASSIGNMENT) {
            // An assignment has no argument list, so a new list holding only its right-hand side
            // is built on each call; adding to it leaves the node unchanged.
            List<IXExpression> newList = new ArrayList<>();
            newList.add(((IXAssignment)node).getRightHandSide());
            return newList;
        }
        // Null rather than an empty list marks an unsupported node kind, so a caller must test for
        // null before iterating.
        return null;
    }

    private NodeUtil() {}
}
