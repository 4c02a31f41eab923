/*
 * Reports the access level of the Java element the visitor is pointed at, as one of the strings
 * public, protected, private or package. Each visit method gets a modifier bitmask, mostly from
 * the resolved binding of a declaration, name or wildcard, and passes it to setAccessibility,
 * which maps it to the string and stores it with setValue. When isNullBinding rejects a binding,
 * that visit stores nothing, and every visit here returns false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.internal.jdt.IModifierTypes;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class AccessibilityLookup extends JavaLookup {

    public AccessibilityLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    /**
     * Built once per lookup instance and returned by every call to getJavaLookupVisitor.
     */
    private final JavaLookupVisitor _visitor = new JavaLookupVisitorImpl();

    /**
     * Inner (non-static) class, so each instance is tied to the AccessibilityLookup that created
     * it.
     */
    class JavaLookupVisitorImpl extends JavaLookupVisitor {

        /**
         * Checks run in the order public, protected, private, and a mask with none of those bits
         * falls through to package, Java's default access. For example, a field declared as static
         * int x with no access keyword yields package.
         */
        protected void setAccessibility(int modifier) {
            if (XModifierUtil.isPublic(modifier)) {
                setValue("public");
            } else if (XModifierUtil.isProtected(modifier)) {
                setValue("protected");
            } else if (XModifierUtil.isPrivate(modifier)) {
                setValue("private");
            } else {
                setValue("package");
            }
        }

        /**
         * Unlike the other declaration visits, modifiers come from the node itself rather than
         * from a resolved binding, so this case always stores a value.
         */
        @Override
        public boolean visit(IXDefaultConstructor node) {
            setAccessibility(node.getModifiers());
            return false;
        }

        @Override
        public boolean visit(IXTypeDeclaration node) {

            // The modifiers of the resolved binding are used, not the modifier keywords written on
            // the declaration, and an unresolved type leaves the value unset.
            IXTypeBinding tb = node.resolveBinding();
            if (!isNullBinding(tb)) {
                setAccessibility(tb.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit(IXMethodDeclaration node) {
            IXMethodBinding mb = node.resolveBinding();
            if (!isNullBinding(mb)) {
                int modifiers = mb.getModifiers();
                setAccessibility(modifiers);
            }
            return false;
        }

        @Override
        public boolean visit(IXVariableDeclarationFragment node) {
            IXVariableBinding vb = node.resolveBinding();
            if (!isNullBinding(vb)) {
                setAccessibility(vb.getModifiers());
            }
            return false;
        }

        /**
         * Unlike the binding and simple-name visits, this one has no field check, so the binding's
         * modifiers are mapped for any kind of variable.
         */
        @Override
        public boolean visit(IXSingleVariableDeclaration node) {
            IXVariableBinding vb = node.resolveBinding();
            if (!isNullBinding(vb)) {
                setAccessibility(vb.getModifiers());
            }
            return false;
        }

        /**
         * An anonymous class has no access modifier in source, so it is always reported as private
         * by passing the PRIVATE constant.
         */
        @Override
        public boolean visit(IXAnonymousClassDeclaration node) {
            setAccessibility(IModifierTypes.PRIVATE);
            return false;
        }

        /**
         * The kind of the name's binding decides the case: types and methods always report their
         * access, but variables report it only when they are fields, because locals and parameters
         * have no access level in Java. Any other kind leaves the value unset.
         */
        @Override
        public boolean visit(IXSimpleName node) {
            IXBinding b = node.resolveBinding();
            if (isNullBinding(b)) {
                return false;
            }
            int kind = b.getKind();
            if (kind == IXBinding.TYPE) {
                // The cast relies on getKind matching the binding interface. The METHOD and
                // VARIABLE branches below rely on the same match.
                IXTypeBinding tb = (IXTypeBinding)b;
                setAccessibility(tb.getModifiers());
            } else if (kind == IXBinding.METHOD) {
                IXMethodBinding mb = (IXMethodBinding)b;
                setAccessibility(mb.getModifiers());
            } else if (kind == IXBinding.VARIABLE) {
                IXVariableBinding vb = (IXVariableBinding)b;
                if (vb.isField()) {
                    setAccessibility(vb.getModifiers());
                }
            }
            return false;
        }

        @Override
        public boolean visit(IXTypeBinding binding) {
            if (!isNullBinding(binding)) {
                setAccessibility(binding.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit(IXMethodBinding binding) {
            if (!isNullBinding(binding)) {
                setAccessibility(binding.getModifiers());
            }
            return false;
        }

        /**
         * Non-field variables are skipped, which matches the variable branch of the simple-name
         * visit.
         */
        @Override
        public boolean visit(IXVariableBinding binding) {
            if (!isNullBinding(binding) && binding.isField()) {
                setAccessibility(binding.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit(IXAnnotationTypeDeclaration node) {
            IXTypeBinding binding = node.resolveBinding();
            if (!isNullBinding(binding)) {
                setAccessibility(binding.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit(IXAnnotationTypeMemberDeclaration node) {
            IXMethodBinding binding = node.resolveBinding();
            if (!isNullBinding(binding)) {
                setAccessibility(binding.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit(IXEnumDeclaration node) {
            IXTypeBinding binding = node.resolveBinding();
            if (!isNullBinding(binding)) {
                setAccessibility(binding.getModifiers());
            }
            return false;
        }

        @Override
        public boolean visit(IXEnumConstantDeclaration node) {
            // Uses resolveVariable rather than resolveBinding, so the result comes from the
            // constant's variable binding.
            IXVariableBinding binding = node.resolveVariable();
            if (!isNullBinding(binding)) {
                setAccessibility(binding.getModifiers());
            }
            return false;
        }
        
        @Override
        public boolean visit(IXRecordDeclaration node) {
            IXTypeBinding binding = node.resolveBinding();
            if (!isNullBinding(binding)) {
                setAccessibility(binding.getModifiers());
            }
            return false;
        }
        
        @Override
        public boolean visit(IXQMark node) {
            // A question mark has no binding of its own, so the enclosing wildcard type is
            // resolved instead. A ? with no parent, or whose parent is not a WILDCARD_TYPE, stores
            // nothing.
            IXASTNode parent = node.getParent();
            if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
                IXWildcardType wild_card_type = (IXWildcardType)parent;
                IXTypeBinding tb = wild_card_type.resolveBinding();
                if (!isNullBinding(tb)) {
                    setAccessibility(tb.getModifiers());
                }
            }
            return false;
        }
    }

}
