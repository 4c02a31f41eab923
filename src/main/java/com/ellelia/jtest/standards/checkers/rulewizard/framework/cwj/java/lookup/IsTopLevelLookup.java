/*
 * Reports whether a type is top-level rather than nested inside another type. Declarations of
 * classes, anonymous classes, annotation types and enums, as well as type names, type bindings and
 * wildcard question marks, all reduce to a type binding. setTopLevel null-checks that binding
 * before recording its isTopLevel answer. Example: in class Outer { class Inner {} }, visiting
 * Outer's declaration records true and visiting Inner's records false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsTopLevelLookup extends JavaLookup
{
    public IsTopLevelLookup(String menu)
    {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor()
    {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        // The null check lives here so every visit method can pass a resolved binding straight in;
        // a null binding records no value.
        private void setTopLevel(IXTypeBinding node) {
            if (!isNullBinding(node)) {
                setBooleanValue(node.isTopLevel());
            }
        }

        @Override
        public boolean visit(final IXTypeDeclaration node) {
            setTopLevel(node.resolveBinding());
            return false;
        }

        @Override
        public boolean visit(IXAnonymousClassDeclaration node) {
            setTopLevel(node.resolveBinding());
            return false;
        }

        @Override
        public boolean visit(final IXSimpleName node) {
            // getTypeBinding converts whatever the name resolves to; when it yields no type
            // binding, setTopLevel records nothing.
            setTopLevel(getTypeBinding(node.resolveBinding()));
            return false;
        }

        @Override
        public boolean visit(final IXTypeBinding node) {
            if (!isNullBinding(node)) {
                setTopLevel(node);
            }
            return false;
        }

        @Override
        public boolean visit(final IXAnnotationTypeDeclaration node) {
            setTopLevel(node.resolveBinding());
            return false;
        }

        @Override
        public boolean visit(final IXEnumDeclaration node) {
            setTopLevel(node.resolveBinding());
            return false;
        }

        @Override
        public boolean visit(IXQMark node) {
            // The question mark itself is not resolved. Its parent must be a wildcard type, whose
            // binding is then tested; otherwise nothing is recorded.
            IXASTNode parent = node.getParent();
            if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) { // wildcard type
                IXWildcardType wildCardType = (IXWildcardType) parent;
                IXTypeBinding tb = wildCardType.resolveBinding();
                setTopLevel(tb);
            }
            return false;
        }
    };
}
