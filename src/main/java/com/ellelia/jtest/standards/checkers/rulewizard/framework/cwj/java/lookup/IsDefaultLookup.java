/*
 * Reports whether a node is a "default" form. That means the unnamed package, reached either from
 * a package declaration or from a package binding, or the default label of a switch. Other node
 * types leave the value unset.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsDefaultLookup extends JavaLookup {

    public IsDefaultLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        
        // Shared by both package handlers. If the binding is null, nothing is set, so the caller
        // keeps whatever value was there before.
        private void setDefault(IXPackageBinding binding) {
            if (!isNullBinding(binding)) {
                setBooleanValue(binding.isUnnamed());
            }
        }
        
        @Override
        public boolean visit(IXPackageDeclaration node) {
            // The declaration is resolved to its binding so that both package paths use the same
            // unnamed-package test.
            setDefault(node.resolveBinding());
            return false;
        }
        
        @Override
        public boolean visit(IXPackageBinding binding) {
            setDefault(binding);
            return false;
        }
        
        @Override
        public boolean visit(IXSwitchCase node) {
            // For example, `default:` gives true and `case 1:` gives false.
            setBooleanValue(node.isDefault());
            return false;
        }
    };
}
