/*
 * Tells a switch used as an expression apart from a switch statement. A switch expression gives
 * true and a switch statement gives false. Other node types leave the value unset.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsExpressionLookup extends JavaLookup {

    public IsExpressionLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        
        @Override
        public boolean visit(IXSwitchStatement xNode) {
            setBooleanValue(false);
            return false;
        }
        
        @Override
        public boolean visit(IXSwitchExpression xNode) {
            // For example, `int n = switch (k) { ... };` reaches this handler and gives true.
            setBooleanValue(true);
            return false;
        }
    };
}
