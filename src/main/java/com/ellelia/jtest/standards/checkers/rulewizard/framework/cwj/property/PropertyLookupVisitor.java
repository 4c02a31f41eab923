/*
 * Default visitor for property lookups. Each of its seventeen visit overloads covers one property
 * node type, from the file down to a value item's attribute value, and each one returns false
 * through the shared check helper. PropertyLookup subclasses supply an instance of this class
 * through getPropertyLookupVisitor. A subclass of this visitor that overrides only some overloads
 * keeps false as the answer for every other node type.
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
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropOperator;

public class PropertyLookupVisitor extends AbstractPropertyVisitor {
  /**
   * Ignores the node and returns false. Because every overload goes through this helper, changing
   * its result here changes the default for all seventeen node types at once.
   */
  private static boolean check(final IXPropNode node) {
    return false;
  }
  
  @Override
  public boolean visit(IXPropFile node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropComment node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropEntry node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropEntryName node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropOperator node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropEntryValue node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropEntryValueLine node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropNewLine node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropLine node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropEmptyEntry node) {
    return check(node); 
  }

  @Override
  public boolean visit(IXPropEntryNameLine node) {
    return check(node); 
  }

  /**
   * Multi-line separators get their own overload, so they are reported apart from the value lines
   * they split.
   */
  @Override 
  public boolean visit(IXPropMultiLineSeparator node) {
    return check(node);
  }

  /**
   * The five overloads from here to the end cover value items and their names, attributes,
   * attribute names and attribute values. Each still answers false until a subclass overrides it.
   */
  @Override
  public boolean visit(IXPropEntryValueItem node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropEntryValueItemName node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropEntryValueItemAttribute node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropEntryValueItemAttributeName node) {
    return check(node);
  }

  @Override
  public boolean visit(IXPropEntryValueItemAttributeValue node) {
    return check(node);
  } 
}
