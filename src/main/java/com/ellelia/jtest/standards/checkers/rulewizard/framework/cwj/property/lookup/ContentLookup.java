/*
 * Fetches the text of a property-file comment. The visitor stores node.getCommentBody() on the
 * enclosing lookup through setValue; the menu string goes unchanged to PropertyLookup.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropComment;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class ContentLookup extends PropertyLookup {

    public ContentLookup(String menu) {
        super(menu);
    }

    @Override
    protected PropertyLookupVisitor getPropertyLookupVisitor() {
        return _visitor;
    }
    
    private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor() {
        
        // Only comment nodes are overridden here; other node types use the inherited methods.
        // Returns false once the body is stored.
        @Override
        public boolean visit(IXPropComment node) {
            ContentLookup.this.setValue(node.getCommentBody());
            return false;
        }
    };
    
}
