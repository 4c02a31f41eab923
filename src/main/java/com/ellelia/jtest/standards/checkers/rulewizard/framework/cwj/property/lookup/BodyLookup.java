/*
 * Fetches the body of a whole property file. The visitor stores node.getBody() on the enclosing
 * lookup through setValue; the menu string goes unchanged to PropertyLookup.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class BodyLookup extends PropertyLookup {

    public BodyLookup(String menu) {
        super(menu);
    }

    @Override
    protected PropertyLookupVisitor getPropertyLookupVisitor() {
        return _visitor;
    }
    
    private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor() {
        
        // Only file nodes are overridden; other node types use PropertyLookupVisitor's methods.
        // Returns false once the body is stored.
        @Override
        public boolean visit(IXPropFile node) {
            BodyLookup.this.setValue(node.getBody());
            return false;
        }
    };
    
}
