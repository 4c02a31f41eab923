/*
 * Reports the end position of a property-file node. The lookup supplies PropertyLookup with a
 * visitor that overrides seventeen node-type overloads. Each one sends its node to setLocation,
 * which stores node.getEndPosition() via setIntegerValue on the enclosing lookup, and then returns
 * false. All node kinds share that helper, so the same getter is used whatever kind of node is
 * visited. A null node leaves nothing recorded.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropComment;
import com.ellelia.jtest.parser.api.prop.IXPropEmptyEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryNameLine;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropLine;
import com.ellelia.jtest.parser.api.prop.IXPropMultiLineSeparator;
import com.ellelia.jtest.parser.api.prop.IXPropNewLine;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropOperator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

/**
 * Holds only its visitor; the menu string is forwarded as is to PropertyLookup.
 */
public class EndPositionLookup extends PropertyLookup {

    public EndPositionLookup(String menu) {
        super(menu);
    }
    
    /**
     * Always returns the one visitor instance built for this EndPositionLookup.
     */
    @Override
    protected PropertyLookupVisitor getPropertyLookupVisitor() {
        return _visitor;
    }
    
    /**
     * The visitor writes via EndPositionLookup.this, so the integer ends up on the lookup, not on
     * the visitor.
     */
    private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor() {
        
        // Typed as IXPropNode so every overload can call it. If getEndPosition() yields 120 for an
        // entry node, setIntegerValue(120) is called.
        private void setLocation(IXPropNode node) {
            // Without this guard, a null node would throw on getEndPosition; with it, nothing is
            // recorded.
            if(node != null) {
                EndPositionLookup.this.setIntegerValue(node.getEndPosition());
            }
        }

        // Each overload records and returns false immediately, regardless of the node's kind or
        // whether anything was stored.
        @Override
        public boolean visit(IXPropFile node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropComment node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropEntry node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropEntryName node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropOperator node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropEntryValue node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropEntryValueLine node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropNewLine node) {
            setLocation(node);
            return false;
        }

        // Whole-line nodes take no special path and report their end position like every other
        // node.
        @Override
        public boolean visit(IXPropLine node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropEmptyEntry node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropEntryNameLine node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropMultiLineSeparator node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropEntryValueItem node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropEntryValueItemName node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropEntryValueItemAttribute node) {
            setLocation(node);
            return false;
        }

        @Override
        public boolean visit(IXPropEntryValueItemAttributeName node) {
            setLocation(node);
            return false;
        }

        // Final overload; any node type not in this list is not passed to setLocation by this
        // class.
        @Override
        public boolean visit(IXPropEntryValueItemAttributeValue node) {
            setLocation(node);
            return false;
        }
    };

}
