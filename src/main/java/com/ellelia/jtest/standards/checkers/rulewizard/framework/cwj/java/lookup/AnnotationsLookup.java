/*
 * Finds the annotations attached to a declaration or other annotatable node and stores them as the
 * lookup's value. Declarations go through setAnnotations, which reads the list from the node's
 * optional extended modifier keyword. A variable fragment first climbs to its field declaration or
 * declaration statement to find that keyword. Dimensions, name-qualified types and module
 * declarations call annotations() on the node instead. Each overload returns false once the value
 * is handled.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXDimension;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXExtendedModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXNameQualifiedType;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Returns the annotations on a declaration, a dimension, a name-qualified type or a module
 * declaration.
 */
public class AnnotationsLookup extends JavaLookup {

    /**
     * The menu string is passed unchanged to JavaLookup, and this class keeps no copy of it.
     */
    public AnnotationsLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        // Returns the same visitor object on every call, so one instance serves every node this
        // lookup object handles.
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

        // A declaration with no extended modifier keyword sets no value, not an empty list.
        private void setAnnotations(IXExtendedModifierKeyword mkeyword) {
            // Whatever getAnnotations returns is stored as it is, with no copying or filtering
            // here.
            if (mkeyword != null) {
                setValue(mkeyword.getAnnotations());
            }
        }

        @Override
        public boolean visit(IXTypeDeclaration node) {
            // Type, record, method, parameter, annotation type, annotation member, enum, enum
            // constant and initializer nodes carry the keyword themselves. Each passes it straight
            // through, so each follows the same rule: no keyword means no value.
            setAnnotations(node.getOptionalExtendedModifierKeyword());
            return false;
        }

        @Override
        public boolean visit(IXRecordDeclaration node) {
            setAnnotations(node.getOptionalExtendedModifierKeyword());
            return false;
        }

        @Override
        public boolean visit(IXMethodDeclaration node) {
            setAnnotations(node.getOptionalExtendedModifierKeyword());
            return false;
        }

        @Override
        public boolean visit(IXVariableDeclarationFragment node) {
            // A fragment has no modifiers of its own. Its annotations come from the enclosing
            // field declaration or variable declaration statement. Each node-type test guards the
            // cast after it. A fragment with no parent, or with any other parent, sets no value.
            IXASTNode parent = node.getParent();
            if (parent != null) {
                // Example: for a field declared as two fragments a and b, visiting either fragment
                // stores the list read from the one keyword of their shared field declaration.
                if (parent.getNodeType() == IXASTNode.FIELD_DECLARATION) {
                    IXFieldDeclaration fdecl = (IXFieldDeclaration)parent;
                    setAnnotations(fdecl.getOptionalExtendedModifierKeyword());
                } else if (parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT) {
                    IXVariableDeclarationStatement vdecl = (IXVariableDeclarationStatement)parent;
                    setAnnotations(vdecl.getOptionalExtendedModifierKeyword());
                }
            }
            return false;
        }

        @Override
        public boolean visit(IXSingleVariableDeclaration node) {
            setAnnotations(node.getOptionalExtendedModifierKeyword());
            return false;
        }

        @Override
        public boolean visit(IXAnnotationTypeDeclaration node) {
            setAnnotations(node.getOptionalExtendedModifierKeyword());
            return false;
        }

        @Override
        public boolean visit(IXAnnotationTypeMemberDeclaration node) {
            setAnnotations(node.getOptionalExtendedModifierKeyword());
            return false;
        }

        @Override
        public boolean visit(IXEnumDeclaration node) {
            setAnnotations(node.getOptionalExtendedModifierKeyword());
            return false;
        }

        @Override
        public boolean visit(IXEnumConstantDeclaration node) {
            setAnnotations(node.getOptionalExtendedModifierKeyword());
            return false;
        }

        @Override
        public boolean visit(IXInitializer node) {
            // Initializer blocks also carry an optional keyword, so they follow the same null rule
            // as the declarations above.
            setAnnotations(node.getOptionalExtendedModifierKeyword());
            return false;
        }
        
        // Dimensions, name-qualified types and modules keep their annotations on the node itself.
        // Their list is stored as returned, without going through a modifier keyword.
        @Override
        public boolean visit(IXDimension node) {
            setValue(node.annotations());
            return false;
        }
        
        @Override
        public boolean visit(IXNameQualifiedType node) {
            // Unlike every declaration path, these three store a value on each visit, whatever
            // annotations() returns.
            setValue(node.annotations());
            return false;
        }
        
        @Override
        public boolean visit(IXModuleDeclaration node) {
            setValue(node.annotations());
            return false;
        }
    };

}
