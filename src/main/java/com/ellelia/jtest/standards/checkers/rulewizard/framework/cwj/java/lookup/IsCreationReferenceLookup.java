/*
 * Answers a yes-or-no question about a Java syntax node: the visitor sets true when the node is an
 * IXCreationReference. Any other node type has no handler here, so this visitor sets nothing for
 * it.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsCreationReferenceLookup extends JavaLookup {

    /**
     * The menu string is passed unchanged to JavaLookup.
     */
    public IsCreationReferenceLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        
        @Override
        public boolean visit(IXCreationReference node) {
            setBooleanValue(true);
            return false;
        }
    };
}
