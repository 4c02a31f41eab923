/*
 * Reports true when the node is an enhanced for statement. Other nodes, including a classic for
 * statement, have no handler here, so nothing is set for them.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsEnhancedForStatementLookup extends JavaLookup {

    public IsEnhancedForStatementLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        
        @Override
        public boolean visit(IXEnhancedForStatement node) {
            // Any `for (T item : items)` loop gives true, whatever its body contains.
            setBooleanValue(true);
            return false;
        }
    };
}
