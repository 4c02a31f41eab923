/*
 * Reports the starting column of declarations with any leading Javadoc left out, storing it
 * through setValue. The overloads for type, method, annotation, annotation member, enum, enum
 * constant, package, initializer and record declarations read getStartColumnWithoutJavadoc. A
 * default constructor and a '?' mark instead use plain getStartColumn, and the mark is measured
 * only when its parent is a wildcard type. StartLineWithoutJavadocLookup follows the same node
 * list and rules for lines.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class StartColumnWithoutJavadocLookup extends JavaLookup {

    /**
     * The menu string goes unchanged to the JavaLookup constructor.
     */
    public StartColumnWithoutJavadocLookup(String menu) {
        super(menu);
    }

    // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup#getJavaLookupVisitor()
    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    /**
     * One visitor per lookup, reused for every call; it has no fields, so a visit's only effect is
     * the column it sets.
     */
    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        // Single funnel for the column, so every overload stores the same kind of value and a
        // change to how columns are stored is made in one place.
        private void setColumn(int col) {
            setValue(col);
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXTypeDeclaration)
        @Override
        public boolean visit(IXTypeDeclaration node) {
            // Uses the column reported without Javadoc, the variant shared by every declaration
            // overload here except the default constructor.
            setColumn(node.getStartColumnWithoutJavadoc());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXDefaultConstructor)
        @Override
        public boolean visit(IXDefaultConstructor node) {
            // A default constructor uses the plain start column, unlike the declaration overloads.
            setColumn(node.getStartColumn());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXMethodDeclaration)
        @Override
        public boolean visit(IXMethodDeclaration node) {
            setColumn(node.getStartColumnWithoutJavadoc());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration)
        @Override
        public boolean visit(IXAnnotationTypeDeclaration node) {
            setColumn(node.getStartColumnWithoutJavadoc());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration)
        @Override
        public boolean visit(IXAnnotationTypeMemberDeclaration node) {
            setColumn(node.getStartColumnWithoutJavadoc());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXEnumDeclaration)
        @Override
        public boolean visit(IXEnumDeclaration node) {
            setColumn(node.getStartColumnWithoutJavadoc());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration)
        @Override
        public boolean visit(IXEnumConstantDeclaration node) {
            // Enum constants are measured like the other declarations, so a documented constant
            // reports the column of the constant rather than of its comment.
            setColumn(node.getStartColumnWithoutJavadoc());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXPackageDeclaration)
        @Override
        public boolean visit(IXPackageDeclaration node) {
            // The package declaration is included so a rule can check its column the same way as
            // type declarations.
            setColumn(node.getStartColumnWithoutJavadoc());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXInitializer)
        @Override
        public boolean visit(IXInitializer node) {
            // Initializer blocks follow the same Javadoc-excluding rule.
            setColumn(node.getStartColumnWithoutJavadoc());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXRecordDeclaration)
        @Override
        public boolean visit(IXRecordDeclaration node) {
            // Records are measured like classes and enums.
            setColumn(node.getStartColumnWithoutJavadoc());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXQMark)
        @Override
        public boolean visit(IXQMark node) {
            // If parent is a Wildcard type ('?')
            IXASTNode parent = node.getParent();
            // Only a '?' whose parent is a wildcard type gives a column; a mark anywhere else
            // leaves the value unset.
            if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
                // The mark's own start column is used, not the wildcard type's.
                setColumn(node.getStartColumn());
            }
            return false;
        }
    };
}
