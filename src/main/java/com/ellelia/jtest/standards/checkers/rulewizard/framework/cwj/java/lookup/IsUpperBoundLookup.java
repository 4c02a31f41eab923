/*
 * Reports a type binding's isUpperbound answer for declarations, names, bindings and wildcards.
 * All visit methods reduce their node to a type binding and pass it to setTypeKind, which skips
 * null and records the flag. Names that resolve to a binding other than TYPE are skipped before
 * the cast. The wildcard path is where the flag varies: in List<? extends Number> the question
 * mark leads to the wildcard's binding, and that binding's isUpperbound answer is recorded.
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
 * This lookup will report whether a type or type variable is upper type variable.
 */
public class IsUpperBoundLookup extends JavaLookup
{
    public IsUpperBoundLookup(String menu)
    {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor()
    {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        // This is the shared null check for every path; a null binding leaves the result unset
        // rather than recording false.
        private void setTypeKind(IXTypeBinding node) {
            if (!isNullBinding(node)) {
                setBooleanValue(node.isUpperbound());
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
        public boolean visit(final IXSimpleName node) {
            // Null is checked before getKind is called, and the kind is checked before the cast,
            // so a method or variable name records nothing.
            IXBinding b = node.resolveBinding();
            if (!isNullBinding(b)) {
                if (b.getKind() == IXBinding.TYPE) { // type binding
                    setTypeKind((IXTypeBinding) b);
                }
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
            // The same two-step guard used for simple names applies here to a qualified name such
            // as java.lang.Number.
            IXBinding b = node.resolveBinding();
            if (!isNullBinding(b)) {
                if (b.getKind() == IXBinding.TYPE) { // type binding
                    setTypeKind((IXTypeBinding) b);
                }
            }
            return false;
        }

        @Override
        public boolean visit(IXRecordDeclaration node) {
            setTypeKind(node.resolveBinding());
            return false;
        }

        @Override
        public boolean visit(IXQMark node) {
            // The question mark carries no binding of its own, so its parent must be a wildcard
            // type. For ? super Integer, the wildcard's binding is tested the same way; a question
            // mark anywhere else records nothing.
            IXASTNode parent = node.getParent();
            if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) { // wildcard type
                IXWildcardType wildCardType = (IXWildcardType) parent;
                setTypeKind(wildCardType.resolveBinding());
            }
            return false;
        }
    };
}
