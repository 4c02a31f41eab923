/*
 * Collects the attributes of a property value item. The visitor stores
 * node.getEntryValueItemAttributes() on the enclosing lookup through setValue; the menu string
 * goes unchanged to PropertyLookup.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class AttributesLookup extends PropertyLookup {
    
    public AttributesLookup(String menu) {
        super(menu);
    }

    @Override
    protected PropertyLookupVisitor getPropertyLookupVisitor() {
        return _visitor;
    }
    
    private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor() {
        
        // Only value-item nodes are overridden here; other node types use the inherited methods.
        // Returns false right after storing the attributes.
        @Override
        public boolean visit(IXPropEntryValueItem node) {
            AttributesLookup.this.setValue(node.getEntryValueItemAttributes());
            return false;
        }
    };
    
}
