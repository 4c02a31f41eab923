/*
 * Extracts the qualifier part of this and super constructs and stores it through setValue. A
 * single reused visitor handles this expressions, this and super keywords, and super method
 * references. Each overload passes along the node's qualifier or optional expression exactly as
 * the getter returns it, with no null check, so an unqualified construct stores whatever its
 * getter gives for the missing part.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSuperMethodReference;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class QualifierLookup extends JavaLookup {

    /**
     * The menu string goes unchanged to the JavaLookup constructor.
     */
    public QualifierLookup(String menu) {
        super(menu);
    }

    // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup#getJavaLookupVisitor()
    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXThisExpression)
        @Override
        public boolean visit(IXThisExpression node) {
            // For a qualified this such as Outer.this the qualifier is the Outer part.
            setValue(node.getQualifier());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXSuperKeyword)
        @Override
        public boolean visit(IXSuperKeyword node) {
            // The keyword's optional leading expression is stored even when the getter reports
            // none.
            setValue(node.getOptionalExpression());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXThisKeyword)
        @Override
        public boolean visit(IXThisKeyword node) {
            // Handled exactly like the super keyword: the optional expression goes through
            // unchecked.
            setValue(node.getOptionalExpression());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXSuperMethodReference)
        @Override
        public boolean visit(IXSuperMethodReference node) {
            // In a reference like Type.super::method the qualifier is the Type part.
            setValue(node.getQualifier());
            return false;
        }
    };
}
