/*
 * Stores the argument list of a call-like node as the lookup value. Method and constructor
 * invocations, super calls, instance creations and enum constants contribute their
 * methodArguments. The four method-reference forms contribute their typeArguments instead. A
 * simple name is handled through its parent, so pointing at the name of a call gives that call's
 * arguments.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodReference;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

public class ArgumentsLookup extends JavaLookup {

    public ArgumentsLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        @Override
        public boolean visit(IXSimpleName node) {
            // Any non-null parent gets a value: when the parent is none of the five call kinds
            // checked below, the empty list made here is stored. So a plain variable name, or the
            // name of an enum constant declaration, yields an empty argument list rather than
            // leaving the value unset. A null parent stores nothing.
            IXASTNode parent = node.getParent();
            if (parent != null) {
                List<IXMethodArgument> args = new ArrayList<>();
                // For foo(a, b), visiting the name foo finds this METHOD_INVOCATION parent and
                // stores the two arguments a and b.
                if (parent.getNodeType() == IXASTNode.METHOD_INVOCATION) {
                    IXMethodInvocation mv = (IXMethodInvocation)parent;
                    args = mv.methodArguments();
                } else if (parent.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) {
                    IXSuperMethodInvocation smv = (IXSuperMethodInvocation)parent;
                    args = smv.methodArguments();
                } else if (parent.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION) {
                    IXConstructorInvocation cinv = (IXConstructorInvocation)parent;
                    args = cinv.methodArguments();
                } else if (parent.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
                    IXSuperConstructorInvocation scinv = (IXSuperConstructorInvocation)parent;
                    args = scinv.methodArguments();
                } else if (parent.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
                    IXClassInstanceCreation cic = (IXClassInstanceCreation)parent;
                    args = cic.methodArguments();
                }
                setValue(args);
            }
            return false;
        }

        @Override
        public boolean visit(IXClassInstanceCreation node) {
            // Each direct call-node visit stores the node's own methodArguments without inspecting
            // the name.
            setValue(node.methodArguments());
            return false;
        }

        @Override
        public boolean visit(IXConstructorInvocation node) {
            setValue(node.methodArguments());
            return false;
        }

        @Override
        public boolean visit(IXSuperConstructorInvocation node) {
            setValue(node.methodArguments());
            return false;
        }

        @Override
        public boolean visit(IXSuperMethodInvocation node) {
            setValue(node.methodArguments());
            return false;
        }

        @Override
        public boolean visit(IXMethodInvocation node) {
            setValue(node.methodArguments());
            return false;
        }

        @Override
        public boolean visit(IXEnumConstantDeclaration node) {
            // An enum constant such as RED(1) is treated like a constructor call, and its
            // methodArguments are stored.
            setValue(node.methodArguments());
            return false;
        }
        
        // Method references take no value arguments, so the explicit type arguments written after
        // ::, as in Foo::<String>bar, are stored instead. All four reference kinds below do the
        // same.
        @Override
        public boolean visit(IXCreationReference node) {
            setValue(node.typeArguments());
            return false;
        }
        
        @Override
        public boolean visit(IXExpressionMethodReference node) {
            setValue(node.typeArguments());
            return false;
        }
        
        @Override
        public boolean visit(IXSuperMethodReference node) {
            setValue(node.typeArguments());
            return false;
        }
        
        @Override
        public boolean visit(IXTypeMethodReference node) {
            setValue(node.typeArguments());
            return false;
        }
    };

}
