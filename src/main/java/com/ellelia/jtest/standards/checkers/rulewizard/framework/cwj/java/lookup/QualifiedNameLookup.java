/*
 * Resolves the fully qualified name of a type from the Java node or binding the lookup is applied
 * to, and stores it through setValue. getJavaLookupVisitor gives the base class one visitor
 * instance. Its overloads turn a type binding out of type, enum, annotation and anonymous class
 * declarations, simple names, type bindings and wildcard '?' marks. Every one of them funnels that
 * binding through setName, which stores the qualified name only when isNullBinding does not flag
 * the binding.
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

public class QualifiedNameLookup extends JavaLookup {

    /**
     * The menu string goes unchanged to the JavaLookup constructor.
     */
    public QualifiedNameLookup(String menu) {
        super(menu);
    }

    // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup#getJavaLookupVisitor()
    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    /**
     * One visitor is created per lookup and returned by every getJavaLookupVisitor call; it has no
     * fields of its own, so a visit's only effect is the value it passes to setValue.
     */
    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        // Shared sink for all overloads: a binding that isNullBinding flags yields no value, so
        // the overloads need no null checks of their own.
        private void setName(IXTypeBinding tb) {
            if (!isNullBinding(tb)) {
                setValue(tb.getQualifiedName());
            }
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXTypeDeclaration)
        @Override
        public boolean visit(IXTypeDeclaration node) {
            setName(node.resolveBinding());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration)
        @Override
        public boolean visit(IXAnonymousClassDeclaration node) {
            setName(node.resolveBinding());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXSimpleName)
        @Override
        public boolean visit(IXSimpleName node) {
            // A name is not itself a type, so its resolved binding is first converted by
            // getTypeBinding; the stored name is that of the derived type binding.
            setName(getTypeBinding(node.resolveBinding()));
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.binding.IXTypeBinding)
        @Override
        public boolean visit(IXTypeBinding binding) {
            if (!isNullBinding(binding)) {
                // Arrays report their element type: a binding for String[] is replaced by its
                // element type, so the value is the qualified name of String rather than of the
                // array.
                if (binding.isArray()) {
                    binding = binding.getElementType();
                }
                setName(binding);
            }
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration)
        @Override
        public boolean visit(IXAnnotationTypeDeclaration node) {
            setName(node.resolveBinding());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXEnumDeclaration)
        @Override
        public boolean visit(IXEnumDeclaration node) {
            setName(node.resolveBinding());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXQMark)
        @Override
        public boolean visit(IXQMark node) {
            // If parent is a Wildcard type ('?')
            IXASTNode parent = node.getParent();
            // A '?' is handled only inside a wildcard type; the node-type check also guards the
            // cast below, and a '?' anywhere else sets nothing.
            if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
                IXWildcardType wild_card_type = (IXWildcardType)parent;
                // The name comes from the enclosing wildcard type's binding, not from the mark
                // node itself.
                IXTypeBinding tb = wild_card_type.resolveBinding();
                setName(tb);
            }
            return false;
        }
    };
}
