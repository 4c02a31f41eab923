/*
 * Fixes the set of visit methods a property-file visitor must provide: one abstract visit per
 * property node interface, seventeen in all, layered on XPropVisitor. Because each method is
 * redeclared abstract, every concrete subclass has to implement all of them. This holds even where
 * XPropVisitor itself supplies a body, so no handler can be left to a default.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property;

import com.ellelia.jtest.parser.api.XPropVisitor;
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

/**
 * The definition of a Property file visitor.  This visitor contains
 * all supported visiting methods for a property file.
 */
public abstract class AbstractPropertyVisitor extends XPropVisitor {

    /**
     * Protected, and the class is abstract, so instances come only from subclasses.
     */
    protected AbstractPropertyVisitor() {}

    /**
     * Each handler returns a boolean whose meaning is set by XPropVisitor's traversal, not here;
     * implementers follow that contract.
     */
    public abstract boolean visit(IXPropFile node);

    public abstract boolean visit(IXPropComment node);

    public abstract boolean visit(IXPropEntry node);

    public abstract boolean visit(IXPropEntryName node);

    public abstract boolean visit(IXPropOperator node);

    public abstract boolean visit(IXPropEntryValue node);

    public abstract boolean visit(IXPropEntryValueLine node);

    public abstract boolean visit(IXPropNewLine node);

    public abstract boolean visit(IXPropLine node);

    public abstract boolean visit(IXPropEmptyEntry node);

    public abstract boolean visit(IXPropEntryNameLine node);

    /**
     * A single handler covers every multi-line separator; PropertyChooser in this package tells
     * value-item separators apart with isValueItemSeparator.
     */
    public abstract boolean visit(IXPropMultiLineSeparator node);

    public abstract boolean visit(IXPropEntryValueItem node);

    public abstract boolean visit(IXPropEntryValueItemName node);

    public abstract boolean visit(IXPropEntryValueItemAttribute node);

    public abstract boolean visit(IXPropEntryValueItemAttributeName node);

    public abstract boolean visit(IXPropEntryValueItemAttributeValue node);
}
