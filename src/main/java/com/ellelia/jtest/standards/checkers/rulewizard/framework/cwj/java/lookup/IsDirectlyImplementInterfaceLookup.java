/*
 * Reports whether a type declaration lists any super-interfaces. The answer depends only on
 * whether that list is empty, not on how long it is. An anonymous class always gives false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsDirectlyImplementInterfaceLookup extends JavaLookup {

    public IsDirectlyImplementInterfaceLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        
        @Override
        public boolean visit(IXTypeDeclaration node) {
            // An empty list gives false. `class A implements B, C` has two entries and gives true.
            setBooleanValue(node.superInterfaceTypes().size() > 0);
            return false;
        }
        
        @Override
        public boolean visit(IXAnonymousClassDeclaration node) {
            // This is fixed at false even when the anonymous class is created from an interface
            // type.
            setBooleanValue(false);
            return false;
        }
    };
}
