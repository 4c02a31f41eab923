/*
 * Yields the pattern of a pattern-matching instanceof expression, such as the part after
 * instanceof in obj instanceof String s, for rules about pattern variables.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class PatternVariableLookup extends JavaLookup {
    
    public PatternVariableLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }
    
    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        
        @Override
        public boolean visit(IXPatternInstanceOfExpression node) {
            // This visitor has no handler for any other node kind, so only pattern instanceof
            // expressions produce a value here.
            setValue(node.getPattern());
            return false;
        }
    };

}
