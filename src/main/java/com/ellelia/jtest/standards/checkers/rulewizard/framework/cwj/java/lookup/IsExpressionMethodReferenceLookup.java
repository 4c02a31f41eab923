/*
 * Reports true when the node is an expression method reference. Other method reference forms and
 * all other nodes have no handler, so this visitor sets nothing for them.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsExpressionMethodReferenceLookup extends JavaLookup {

    public IsExpressionMethodReferenceLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        
        @Override
        public boolean visit(IXExpressionMethodReference node) {
            // For example, `list::add` or `System.out::println` reaches this handler.
            setBooleanValue(true);
            return false;
        }
    };
}
