/*
 * Supplies default callbacks for walking a parsed properties-file tree: one visit and one endVisit
 * overload for each node type, from the whole file down to the name and value of an attribute
 * inside an entry value item. Every visit returns true and every endVisit does nothing. A subclass
 * therefore overrides only the node types it inspects and inherits pass-through behaviour for the
 * rest. Which overload runs is fixed by the static type of the node argument.
 */
package com.ellelia.jtest.parser.api;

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
 * {@link XPropVisitor} provides functionality to visit child and sibling nodes defined by the
 * deciding method returned result.
 */
public class XPropVisitor {

  //
  // Tree
  //
  public boolean visit (final IXPropFile xPropFile) {
    // The default never returns false; an override returns false when the nodes below this one
    // should be skipped.
    return true;
  }

  public boolean visit (final IXPropComment xPropComment) {
    return true;
  }

  public boolean visit (final IXPropEntry xPropEntry) {
    return true;
  }

  public boolean visit (final IXPropEntryName xPropEntryName) {
    return true;
  }

  public boolean visit (final IXPropOperator xPropOperator) {
    return true;
  }

  public boolean visit (final IXPropEntryValue xPropEntryValue) {
    return true;
  }

  public boolean visit (final IXPropEntryValueLine xPropEntryValueLine) {
    return true;
  }

  /**
   * Layout nodes such as new lines, lines, empty entries and multi-line separators have callbacks
   * of their own, so layout can be inspected apart from entry content.
   */
  public boolean visit (final IXPropNewLine xPropNewLine) {
    return true;
  }

  public boolean visit (final IXPropLine xPropLine) {
    return true;
  }

  public boolean visit (final IXPropEmptyEntry xPropEmptyEntry) {
    return true;
  }

  public boolean visit (final IXPropEntryNameLine xPropEntryNameLine) {
    return true;
  }

  public boolean visit (final IXPropMultiLineSeparator xPropMultiLineSeparator) {
    return true;
  }

  /**
   * Value items, their names and their attributes are separate node types, so a value can be
   * inspected part by part.
   */
  public boolean visit (final IXPropEntryValueItem xPropEntryValueItem) {
    return true;
  }

  public boolean visit (final IXPropEntryValueItemName xPropEntryValueItemName) {
    return true;
  }

  public boolean visit (final IXPropEntryValueItemAttribute xPropEntryValueItemAttribute) {
    return true;
  }

  public boolean visit (final IXPropEntryValueItemAttributeName xPropEntryValueItemAttributeName) {
    return true;
  }

  public boolean visit (final IXPropEntryValueItemAttributeValue xPropEntryValueItemAttributeValue) {
    return true;
  }

  /**
   * The endVisit overloads appear in reverse order of the visit overloads. This order has no
   * effect on dispatch, which depends only on the argument type.
   */
  public void endVisit (final IXPropEntryValueItemAttributeValue xPropEntryValueItemAttributeValue) {
  }

  public void endVisit (final IXPropEntryValueItemAttributeName xPropEntryValueItemAttributeName) {
  }

  public void endVisit (final IXPropEntryValueItemAttribute xPropEntryValueItemAttribute) {
  }

  public void endVisit (final IXPropEntryValueItemName xPropEntryValueItemName) {
  }

  public void endVisit (final IXPropEntryValueItem xPropEntryValueItem) {
  }

  public void endVisit (final IXPropMultiLineSeparator xPropMultiLineSeparator) {
  }

  public void endVisit (final IXPropEntryNameLine xPropEntryNameLine) {
  }

  public void endVisit (final IXPropEmptyEntry xPropEmptyEntry) {
  }

  public void endVisit (final IXPropLine xPropLine) {
  }

  public void endVisit (final IXPropNewLine xPropNewLine) {
  }

  public void endVisit (final IXPropEntryValueLine xPropEntryValueLine) {
  }

  public void endVisit (final IXPropEntryValue xPropEntryValue) {
  }

  public void endVisit (final IXPropOperator xPropOperator) {
  }

  public void endVisit (final IXPropEntryName xPropEntryName) {
  }

  public void endVisit (final IXPropEntry xPropEntry) {
  }

  public void endVisit (final IXPropComment xPropComment) {
  }

  /**
   * An override can act on results the visit callbacks have gathered; the default does nothing.
   */
  public void endVisit (final IXPropFile xPropFile) {
  }

}
