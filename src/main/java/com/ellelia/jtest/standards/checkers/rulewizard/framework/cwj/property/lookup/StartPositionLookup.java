/*
 * Answers a lookup with the start position of a property-file node as an integer. The lookup
 * returns one shared anonymous visitor. Every visit overload, from the whole file down to an item
 * attribute's name and value, sends its node to setLocation, which reads getStartPosition and
 * stores it through setIntegerValue. Each overload returns false after storing.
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

public class StartPositionLookup extends PropertyLookup {
  public StartPositionLookup(String menu) {
    super(menu);
  }

  protected PropertyLookupVisitor getPropertyLookupVisitor() {
    return _visitor;
  }

  /**
   * Built once with the lookup and handed out by getPropertyLookupVisitor, so the same instance
   * serves every lookup call on this object.
   */
  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor() {
    // Skips null nodes, leaving the value unset instead of throwing. Otherwise a node whose
    // getStartPosition returns 40 is stored as the integer 40.
    private void setLocation(IXPropNode node) {
      if (node != null) {
        setIntegerValue(node.getStartPosition());
      }
    }

    // The file node is handled like any other, so even the root reports its own start position.
    public boolean visit(IXPropFile node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropComment node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropEntry node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropEntryName node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropOperator node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropEntryValue node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropEntryValueLine node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropNewLine node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropLine node) {
      setLocation(node);
      return false;
    }

    // Empty entries are covered too, reporting the position where they begin.
    public boolean visit(IXPropEmptyEntry node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropEntryNameLine node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropMultiLineSeparator node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropEntryValueItem node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropEntryValueItemName node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropEntryValueItemAttribute node) {
      setLocation(node);
      return false;
    }

    // Attribute names and values get separate overloads, each reporting its own position rather
    // than the enclosing attribute's.
    public boolean visit(IXPropEntryValueItemAttributeName node) {
      setLocation(node);
      return false;
    }

    public boolean visit(IXPropEntryValueItemAttributeValue node) {
      setLocation(node);
      return false;
    }
  };
}
