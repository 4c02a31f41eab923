/*
 * Reports whether a class declaration names a superclass. A type declaration gives true when its
 * superclass type is non-null. An anonymous class always gives false. Other node types leave the
 * value unset.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsDirectlyExtendSuperClassLookup extends JavaLookup {

    public IsDirectlyExtendSuperClassLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

        @Override
        public boolean visit(IXTypeDeclaration node) {
            // A null superclass type, for example a class with no extends clause, gives false.
            setBooleanValue(node.getSuperclassType() != null);
            return false;
        }

        @Override
        public boolean visit(IXAnonymousClassDeclaration node) {
            // This is fixed at false whatever type the anonymous class is created from.
            setBooleanValue(false);
            return false;
        }
    };
}
