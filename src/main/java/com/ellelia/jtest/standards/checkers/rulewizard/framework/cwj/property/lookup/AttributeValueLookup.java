/*
 * Reads the value part of a property value-item attribute. The visitor stores
 * node.getEntryValueItemAttributeValue() on the enclosing lookup through setValue; the menu string
 * goes unchanged to PropertyLookup.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class AttributeValueLookup extends PropertyLookup {

    public AttributeValueLookup(String menu) {
        super(menu);
    }

    @Override
    protected PropertyLookupVisitor getPropertyLookupVisitor() {
        return _visitor;
    }
    
    private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor() {
        
        // Only attribute nodes are overridden; every other node type keeps PropertyLookupVisitor's
        // behaviour. Returns false right after the value is stored.
        @Override
        public boolean visit(IXPropEntryValueItemAttribute node) {
            AttributeValueLookup.this.setValue(node.getEntryValueItemAttributeValue());
            return false;
        }
    };
    
}
