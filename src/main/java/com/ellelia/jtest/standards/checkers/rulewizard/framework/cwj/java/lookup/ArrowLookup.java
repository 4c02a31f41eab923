/*
 * Stores the arrow token of a lambda expression as the lookup value, read with getArrow when the
 * visitor reaches an IXLambdaExpression. No other node kind is handled by this visitor.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class ArrowLookup extends JavaLookup {

    public ArrowLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }
    
    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        
        @Override
        public boolean visit(IXLambdaExpression node) {
            setValue(node.getArrow());
            return false;
        }
    };
}
