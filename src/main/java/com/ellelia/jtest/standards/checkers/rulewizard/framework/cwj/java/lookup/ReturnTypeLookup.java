/*
 * Finds the return type of a method-like node or binding and stores it through setValue as the
 * list that getTypeHierarchy builds for that type. Method declarations, annotation type members,
 * simple names, method bindings and default constructors all route a type binding into
 * setReturnType. setReturnType skips any binding flagged by isNullBinding. Simple names are first
 * mapped to a method binding with getMethodBinding, and names without one set nothing.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.List;

public class ReturnTypeLookup extends JavaLookup {

    /**
     * The menu string goes unchanged to the JavaLookup constructor.
     */
    public ReturnTypeLookup(String menu) {
        super(menu);
    }

    // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup#getJavaLookupVisitor()
    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        // The stored value is the hierarchy list for the type, built with the true flag and the
        // ALL_TYPES_INCLUDE_ARRAY_WITH_ENUM_AND_ANNOTATION filter, not just the single type
        // binding.
        private void setReturnType(IXTypeBinding tb) {
            if (isNullBinding(tb)) {
                return;
            }

            List list = getTypeHierarchy(tb, true, ALL_TYPES_INCLUDE_ARRAY_WITH_ENUM_AND_ANNOTATION);
            setValue(list);
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXDefaultConstructor)
        @Override
        public boolean visit(IXDefaultConstructor node) {
            // A default constructor has no declared return type, so null goes through the same
            // isNullBinding check as any other missing binding.
            setReturnType(null);
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXMethodDeclaration)
        @Override
        public boolean visit(IXMethodDeclaration node) {
            IXType type = node.getReturnType2();
            // When getReturnType2 gives null, nothing is stored.
            if (type != null) {
                setReturnType(type.resolveBinding());
            }
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXSimpleName)
        @Override
        public boolean visit(IXSimpleName node) {
            // A name gives a value only if getMethodBinding turns its binding into a method
            // binding that isNullBinding does not flag; variable or type names set nothing here.
            IXMethodBinding mb = getMethodBinding(node.resolveBinding());
            if (!isNullBinding(mb)) {
                setReturnType(mb.getReturnType());
            }
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.binding.IXMethodBinding)
        @Override
        public boolean visit(IXMethodBinding binding) {
            if (!isNullBinding(binding)) {
                // A bare method binding takes the same path as a resolved name, minus the
                // name-to-binding step.
                setReturnType(binding.getReturnType());
            }
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration)
        @Override
        public boolean visit(IXAnnotationTypeMemberDeclaration node) {
            // An annotation member's declared type plays the part of its return type.
            setReturnType(node.getType().resolveBinding());
            return false;
        }
    };
}
