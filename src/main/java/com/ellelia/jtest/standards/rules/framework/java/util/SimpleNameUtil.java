/*
 * Finds the name that receives a value built from a given simple name, by climbing its ancestors
 * to the nearest assignment or variable declaration inside the enclosing method.
 */
package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;

public class SimpleNameUtil {
    private SimpleNameUtil() {
    }

    public static IXSimpleName getLifeAssignmentName(IXSimpleName sn) {
        IXASTNode parent = sn.getParent();
        // Climbing stops at a method declaration or the tree root and then returns null, so
        // nothing outside the method is matched.
        while (parent != null &&
            parent.getNodeType() != IXASTNode.METHOD_DECLARATION) {
            if (parent.getNodeType() == IXASTNode.ASSIGNMENT) {
                IXAssignment assign = (IXAssignment)parent;
                // The nearest assignment decides, e.g. y in x = foo(y) gives x; a left side that
                // is not a plain name, such as an array element, gives null.
                return assign.getLeftHandSide() instanceof IXSimpleName
                    ? (IXSimpleName)assign.getLeftHandSide() : null;
            }
            if (parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
                IXVariableDeclarationFragment vfrag = (IXVariableDeclarationFragment)parent;
                return vfrag.getName();
            }
            parent = parent.getParent();
        }
        return null;
    }
}
