/*
 * Reports whether a declaration, name, binding or wildcard stands for a type variable. Every visit
 * method reduces its node to a type binding and hands it to setTypeKind, which ignores a null
 * binding and otherwise records the binding's isTypeVariable answer. Names are filtered first:
 * only bindings of the TYPE kind are cast and tested. Example: in <T> void m(T t) the simple name
 * T records true, while a reference to String records false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * This lookup will report whether a type or type variable is type variable.
 */
public class IsTypeVariableLookup extends JavaLookup
{
    public IsTypeVariableLookup(String menu)
    {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor()
    {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        // This is the null check shared by all paths; a null binding leaves the value unset
        // instead of recording false.
        private void setTypeKind(IXTypeBinding node) {
            if (!isNullBinding(node)) {
                setBooleanValue(node.isTypeVariable());
            }
        }

        @Override
        public boolean visit(final IXTypeDeclaration node) {
            setTypeKind(node.resolveBinding());
            return false;
        }

        @Override
        public boolean visit(IXAnonymousClassDeclaration node) {
            setTypeKind(node.resolveBinding());
            return false;
        }

        @Override
        public boolean visit(IXRecordDeclaration node) {
            setTypeKind(node.resolveBinding());
            return false;
        }

        @Override
        public boolean visit(final IXSimpleName node) {
            // The kind check comes before the cast, so only TYPE bindings are cast. A name of any
            // other kind, such as a method name, records nothing.
            IXBinding b = node.resolveBinding();
            if (!isNullBinding(b) && b.getKind() == IXBinding.TYPE) { // type binding
                setTypeKind((IXTypeBinding) b);
            }
            return false;
        }

        @Override
        public boolean visit(final IXTypeBinding node) {
            if (!isNullBinding(node)) {
                setTypeKind(node);
            }
            return false;
        }

        @Override
        public boolean visit(final IXQualifiedName node) {
            // A qualified name like java.util.List goes through the same kind check as a simple
            // name before its binding is tested.
            IXBinding b = node.resolveBinding();
            if (!isNullBinding(b) && b.getKind() == IXBinding.TYPE) { // type binding
                setTypeKind((IXTypeBinding) b);
            }
            return false;
        }

        @Override
        public boolean visit(IXQMark node) {
            // For a wildcard such as ?, the question mark's parent wildcard type supplies the
            // binding; a question mark outside a wildcard records nothing.
            IXASTNode parent = node.getParent();
            if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) { // wildcard type
                IXWildcardType wildCardType = (IXWildcardType) parent;
                setTypeKind(wildCardType.resolveBinding());
            }
            return false;
        }
    };
}
