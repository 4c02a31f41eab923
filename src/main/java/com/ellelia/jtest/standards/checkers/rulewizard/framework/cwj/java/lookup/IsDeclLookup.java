/*
 * Reports whether a node or binding stands for a declaration. Most declaration node kinds (types,
 * methods, variables, records, enums, annotations, anonymous classes, default constructors, empty
 * declarations) give true outright. A simple name gives true only when the name itself declares
 * something. Type, method and variable bindings give true when not null. Anything else has no
 * handler, so this visitor leaves the value unset.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsDeclLookup extends JavaLookup {

    public IsDeclLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    /**
     * Each handler decides the value from the node alone, without looking at parent or child
     * nodes.
     */
    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        @Override
        public boolean visit(IXTypeDeclaration node) {
            setBooleanValue(true);
            return false;
        }

        @Override
        public boolean visit(IXMethodDeclaration node) {
            setBooleanValue(true);
            return false;
        }

        @Override
        public boolean visit(IXVariableDeclarationFragment node) {
            setBooleanValue(true);
            return false;
        }

        @Override
        public boolean visit(IXSingleVariableDeclaration node) {
            setBooleanValue(true);
            return false;
        }

        @Override
        public boolean visit(IXAnonymousClassDeclaration node) {
            setBooleanValue(true);
            return false;
        }
        
        @Override
        public boolean visit(IXRecordDeclaration node) {
            setBooleanValue(true);
            return false;
        }

        // A simple name appears both where something is declared and where it is used. For
        // example, the `count` in `int count;` gives true, while `count` in `count++` gives false.
        @Override
        public boolean visit(IXSimpleName node) {
            setBooleanValue(node.isDeclaration());
            return false;
        }

        // A null binding leaves the value unchanged rather than setting false. The same holds for
        // the method and variable binding handlers below.
        @Override
        public boolean visit(IXTypeBinding binding) {
            if (!isNullBinding(binding)) {
                setBooleanValue(true);
            }
            return false;
        }

        @Override
        public boolean visit(IXMethodBinding binding) {
            if (!isNullBinding(binding)) {
                setBooleanValue(true);
            }
            return false;
        }

        @Override
        public boolean visit(IXVariableBinding binding) {
            if (!isNullBinding(binding)) {
                setBooleanValue(true);
            }
            return false;
        }

        // A stray semicolon among type members still counts as a declaration here.
        @Override
        public boolean visit(IXEmptyDeclaration node) {
            setBooleanValue(true);
            return false;
        }

        // A default constructor has no source text of its own, yet it counts as a declaration.
        @Override
        public boolean visit(IXDefaultConstructor node) {
            setBooleanValue(true);
            return false;
        }

        @Override
        public boolean visit(IXAnnotationTypeDeclaration node) {
            setBooleanValue(true);
            return false;
        }

        @Override
        public boolean visit(IXAnnotationTypeMemberDeclaration node) {
            setBooleanValue(true);
            return false;
        }

        @Override
        public boolean visit(IXEnumDeclaration node) {
            setBooleanValue(true);
            return false;
        }

        @Override
        public boolean visit(IXEnumConstantDeclaration node) {
            setBooleanValue(true);
            return false;
        }

    };

}
