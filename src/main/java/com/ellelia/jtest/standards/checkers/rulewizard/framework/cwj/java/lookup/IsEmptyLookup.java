/*
 * Reports whether a statement is empty. An empty statement gives true and an expression statement
 * gives false. Every other statement kind has no handler, so the value stays unset for it rather
 * than becoming false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXEmptyStatement;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsEmptyLookup extends JavaLookup {

    public IsEmptyLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        
        @Override
        public boolean visit(IXEmptyStatement node) {
            // A lone `;` is an empty statement, so it gives true.
            setBooleanValue(true);
            return false;
        }
        
        @Override
        public boolean visit(IXExpressionStatement node) {
            setBooleanValue(false);
            return false;
        }
    };
}
