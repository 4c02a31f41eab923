/*
 * Reads the name part of a property value-item attribute. The visitor stores
 * node.getEntryValueItemAttributeName() on the enclosing lookup through setValue; the menu string
 * goes unchanged to PropertyLookup.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class AttributeNameLookup extends PropertyLookup {

    public AttributeNameLookup(String menu) {
        super(menu);
    }

    @Override
    protected PropertyLookupVisitor getPropertyLookupVisitor() {
        return _visitor;
    }
    
    private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor() {
        
        // Only attribute nodes are overridden here; other node types use PropertyLookupVisitor's
        // own methods. Returns false once the name is stored.
        @Override
        public boolean visit(IXPropEntryValueItemAttribute node) {
            AttributeNameLookup.this.setValue(node.getEntryValueItemAttributeName());
            return false;
        }
    };
    
}
