/*
 * Wires the property-file node types into the CwjVisitor framework. The constructor tags the
 * visitor with ParserType.PROPERTY_TYPE, and getVisitor hands the framework an
 * AbstractPropertyVisitor. Each of its seventeen visit overloads passes its node to the outer
 * checkAction and returns that verdict. Which sub-nodes are not descended into is decided by menu
 * name alone in isStopVisitSubNode. action accepts every node and isNodeNeedToSkip skips none, so
 * those two hooks filter nothing. One inner visitor is built per PropertyVisitor and is returned
 * on every getVisitor call unless a subclass overrides getAbstractPropertyVisitor.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property;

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
import com.ellelia.jtest.parser.api.prop.IXPropOperator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.ParserType;

/**
 * Public and non-final, so rule code can subclass it and override the protected hooks; of the
 * outer methods, only useOldImplementationIfPossible is locked with final.
 */
public class PropertyVisitor extends CwjVisitor {

    /**
     * Passes the property parser type up to CwjVisitor and sets nothing else; _visitor is built by
     * its field initializer after this super call returns.
     */
    public PropertyVisitor() {
        super(ParserType.PROPERTY_TYPE);
    }
    
    /**
     * Declared final so no subclass can make this visitor answer true here; the result is always
     * false.
     */
    @Override
    protected final boolean useOldImplementationIfPossible() {
        return false;
    }

    /**
     * Case-insensitive match of menu_node against fifteen fixed names: the parent link, eight
     * Next/Previous sibling links, and list menus such as Lines, Attributes and ValueItems. For
     * example, "nextentry" and "NEXTENTRY" both return true, while "Name" returns false. A null
     * menu_node also returns false, because equalsIgnoreCase(null) is false. The node argument is
     * never read.
     */
    @Override
    protected boolean isStopVisitSubNode(Object node, String menu_node) {
        if ("Parent".equalsIgnoreCase(menu_node) ||
            "Lines".equalsIgnoreCase(menu_node) ||
            "NameLines".equalsIgnoreCase(menu_node) ||
            "ValueLines".equalsIgnoreCase(menu_node) ||
            
            "Next".equalsIgnoreCase(menu_node) ||
            "Previous".equalsIgnoreCase(menu_node) ||
            "NextEntry".equalsIgnoreCase(menu_node) ||
            "PreviousEntry".equalsIgnoreCase(menu_node) ||
            "NextItem".equalsIgnoreCase(menu_node) ||
            "PreviousItem".equalsIgnoreCase(menu_node) ||
            "NextAttribute".equalsIgnoreCase(menu_node) ||
            "PreviousAttribute".equalsIgnoreCase(menu_node) ||        
        
            "Attributes".equalsIgnoreCase(menu_node) ||
            "ValueItems".equalsIgnoreCase(menu_node) ||
            "MultiLineSeparators".equalsIgnoreCase(menu_node)
        ) {
            return true;
        }
        
        return false;
    }

    /**
     * Returns false for every node, null included, since node is not read.
     */
    @Override
    protected boolean isNodeNeedToSkip(Object node) {
        return false;
    }

    @Override
    protected boolean action(Object node) {
        // stop visiting only when needed in method isStopVisitSubNode
        return true;
    }

    /**
     * Goes through the overridable getter rather than reading _visitor directly, so a subclass
     * override of getAbstractPropertyVisitor changes what the framework receives.
     */
    @Override
    protected Object getVisitor() {
        return getAbstractPropertyVisitor();
    }
    
    protected AbstractPropertyVisitor getAbstractPropertyVisitor() {
        return _visitor;
    }
    
    /**
     * The qualified PropertyVisitor.this form sends every check to the enclosing visitor's
     * checkAction, not to a method of the anonymous class.
     */
    private final AbstractPropertyVisitor _visitor = new AbstractPropertyVisitor() {

        // All overloads share this shape: false when checkAction rejects the node and true
        // otherwise, so each result always equals checkAction's return value.
        @Override
        public boolean visit(IXPropFile node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropComment node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropEntry node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropEntryName node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropOperator node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropEntryValue node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropEntryValueLine node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropNewLine node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropLine node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropEmptyEntry node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropEntryNameLine node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropMultiLineSeparator node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropEntryValueItem node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropEntryValueItemName node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropEntryValueItemAttribute node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropEntryValueItemAttributeName node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPropEntryValueItemAttributeValue node) {
            if(!PropertyVisitor.this.checkAction(node)) {
                return false;
            }
            return true;
        }
    };
}
