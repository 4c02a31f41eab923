/*
 * For an annotation type member declaration, sets this lookup's value to whatever getDefault
 * returns. Every other node kind leaves the value untouched.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
   DefaultExpressionLookup
 */
public class DefaultExpressionLookup extends JavaLookup {

    public DefaultExpressionLookup ( String menu ) { super( menu ); }

    // JavaLookup: abstract implementation
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

        public boolean visit( IXAnnotationTypeMemberDeclaration node ) { 
            // Unlike DeclarationLookup, there is no null check, so a null result from getDefault
            // is passed straight to setValue.
            DefaultExpressionLookup.this.setValue( node.getDefault() );
            return false; 
        }
    };

}
