/*
 * Reports whether an else statement is an else-if, using the node's own flag. Nodes other than
 * IXElseStatement have no handler, so this visitor sets nothing for them.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsElseIfLookup extends JavaLookup {

    public IsElseIfLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        
        @Override
        public boolean visit(IXElseStatement node) {
            // `else if (x) ...` gives true, and a plain `else { ... }` gives false.
            setBooleanValue(node.isElseIfStatement());
            return false;
        }
    };
}
