/*
 * Decides which property-file nodes a rule matches, from a set of node-kind flags switched on by
 * name. setBit takes registry names, matched without regard to case, and sets the matching flag;
 * an unknown name raises IllegalArgumentException. accept then resets the inherited _accept field
 * and asks visit to copy the flag for the node's type into _accept, which it returns. The
 * inherited _bits field gates everything: while it is zero, only a null node is accepted.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property;

import com.ellelia.jtest.parser.api.prop.IXPropComment;
import com.ellelia.jtest.parser.api.prop.IXPropMultiLineSeparator;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjChooser;

import wizard.rule.NodeComponent;

/**
 * Chooser for the nodes of a Property file.
 *
 */
public final class PropertyChooser extends CwjChooser {

  /**
   * Each NL_ constant is the registry name setBit recognizes. The _accept_ flag after it starts
   * false and is only ever set to true; for example, setBit("value item") sets _accept_value_item.
   */
  private static final String NL_FILE = "File";

  private boolean _accept_file;

  /**
   * Comments are split by their symbol: "#" and "!" each have their own flag.
   */
  private static final String NL_COMMENT1 = "#";

  private boolean _accept_comment1;

  private static final String NL_COMMENT2 = "!";

  private boolean _accept_comment2;

  private static final String NL_ENTRY = "Entry";

  private boolean _accept_entry;

  private static final String NL_OPERATOR = "Operator";

  private boolean _accept_operator;

  private static final String NL_NAME = "Name";

  private boolean _accept_name;

  private static final String NL_NAME_LINE = "Name Line";

  private boolean _accept_name_line;

  private static final String NL_VALUE = "Value";

  private boolean _accept_value;

  private static final String NL_VALUE_LINE = "Value Line";

  private boolean _accept_value_line;

  private static final String NL_VALUE_ITEM = "Value Item";

  private boolean _accept_value_item;

  private static final String NL_VALUE_ITEM_NAME = "Value Item Name";

  private boolean _accept_value_item_name;

  private static final String NL_ATTRIBUTE = "Attribute";

  private boolean _accept_attribute;

  private static final String NL_ATTRIBUTE_NAME = "Attribute Name";

  private boolean _accept_attribute_name;

  private static final String NL_ATTRIBUTE_VALUE = "Attribute Value";

  private boolean _accept_attribute_value;

  private static final String NL_LINE = "Line";

  private boolean _accept_line;

  private static final String NL_NEWLINE = "NewLine";

  private boolean _accept_newline;

  /**
   * In Java source "\\" is a one-character string holding a single backslash.
   */
  private static final String NL_ML_SEPARATOR = "\\";

  private boolean _accept_ml_separator;

  public PropertyChooser() {}

  public PropertyChooser(NodeComponent nc) {
    super(nc);
  }

  /**
   * Sets _accept from the flag for this node's type and returns it; a null node returns false
   * without touching _accept. Several paths leave _accept unchanged, so this relies on accept
   * having reset it to false first.
   */
  private boolean visit(IXPropNode node) {
    if (node == null) {
      return false;
    }
    int node_type = node.getNodeType();
    switch (node_type) {
    case IXPropNodeType.FILE: // file
      _accept = _accept_file;
      break;
    case IXPropNodeType.COMMENT: // comment
      IXPropComment comment = (IXPropComment) node;
      // A comment whose symbol is neither "#" nor "!" leaves _accept as it was, which accept has
      // already set to false.
      if ("#".equals(comment.getCommentSymbol())) {
        _accept = _accept_comment1;
      } else if ("!".equals(comment.getCommentSymbol())) {
        _accept = _accept_comment2;
      }
      break;
    case IXPropNodeType.ENTRY_NAME: // entry name
      _accept = _accept_name;
      break;
    case IXPropNodeType.ENTRY_VALUE: // entry value
      _accept = _accept_value;
      break;
    case IXPropNodeType.ENTRY_VALUE_ITEM: // value item
      _accept = _accept_value_item;
      break;
    case IXPropNodeType.ENTRY_VALUE_ITEM_NAME: // value item name
      _accept = _accept_value_item_name;
      break;
    // Empty entries share the entry flag, so setBit("Entry") makes both kinds match.
    case IXPropNodeType.ENTRY: // entry
    case IXPropNodeType.EMPTY: // empty entry
      _accept = _accept_entry;
      break;
    case IXPropNodeType.NEWLINE: // new line
      _accept = _accept_newline;
      break;
    case IXPropNodeType.OPERATOR: // operator
      _accept = _accept_operator;
      break;
    case IXPropNodeType.ENTRY_VALUE_ITEM_ATTRIBUTE: // attribute
      _accept = _accept_attribute;
      break;
    case IXPropNodeType.ENTRY_VALUE_ITEM_ATTRIBUTE_NAME: // attribute name
      _accept = _accept_attribute_name;
      break;
    case IXPropNodeType.ENTRY_VALUE_ITEM_ATTRIBUTE_VALUE: // attribute value
      _accept = _accept_attribute_value;
      break;
    case IXPropNodeType.ENTRY_VALUE_LINE: // value line
      _accept = _accept_value_line;
      break;
    case IXPropNodeType.ENTRY_NAME_LINE: // name line
      _accept = _accept_name_line;
      break;
    case IXPropNodeType.LINE: // line
      _accept = _accept_line;
      break;
    case IXPropNodeType.MULTI_LINE_SEPARATOR: // multi-line separator
      IXPropMultiLineSeparator mls = (IXPropMultiLineSeparator) node;
      // Separators between value items never match through this flag; only other multi-line
      // separators copy _accept_ml_separator.
      if (!mls.isValueItemSeparator()) {
        _accept = _accept_ml_separator;
      }
      break;
    }
    return _accept;
  }

  /**
   * Map the registry strings to a particular bit settings
   */
  public void setBit(String name) {
    // A null name is ignored rather than rejected.
    if (name == null) {
      return;
    }
    if (NL_COMMENT1.equalsIgnoreCase(name)) {
      _accept_comment1 = true;
    } else if (NL_COMMENT2.equalsIgnoreCase(name)) {
      _accept_comment2 = true;
    } else if (NL_ENTRY.equalsIgnoreCase(name)) {
      _accept_entry = true;
    } else if (NL_FILE.equalsIgnoreCase(name)) {
      _accept_file = true;
    } else if (NL_LINE.equalsIgnoreCase(name)) {
      _accept_line = true;
    } else if (NL_NAME.equalsIgnoreCase(name)) {
      _accept_name = true;
    } else if (NL_NAME_LINE.equalsIgnoreCase(name)) {
      _accept_name_line = true;
    } else if (NL_NEWLINE.equalsIgnoreCase(name)) {
      _accept_newline = true;
    } else if (NL_OPERATOR.equalsIgnoreCase(name)) {
      _accept_operator = true;
    } else if (NL_VALUE.equalsIgnoreCase(name)) {
      _accept_value = true;
    } else if (NL_VALUE_LINE.equalsIgnoreCase(name)) {
      _accept_value_line = true;
    } else if (NL_ML_SEPARATOR.equalsIgnoreCase(name)) {
      _accept_ml_separator = true;
    } else if (NL_VALUE_ITEM.equalsIgnoreCase(name)) {
      _accept_value_item = true;
    } else if (NL_VALUE_ITEM_NAME.equalsIgnoreCase(name)) {
      _accept_value_item_name = true;
    } else if (NL_ATTRIBUTE.equalsIgnoreCase(name)) {
      _accept_attribute = true;
    } else if (NL_ATTRIBUTE_NAME.equalsIgnoreCase(name)) {
      _accept_attribute_name = true;
    } else if (NL_ATTRIBUTE_VALUE.equalsIgnoreCase(name)) {
      _accept_attribute_value = true;
    } else {
      // Names must match a whole string, so the order of these tests does not matter; a name such
      // as "Values" ends up here.
      throw new IllegalArgumentException("Unknown Node type " + name);
    }
  }

  /**
   * Determine if the node should be accepted or rejected.
   */
  public boolean accept(Object node) {
    // With no bits set, the chooser accepts only a null node and rejects every real one. This
    // check comes before the null test below.
    if (_bits == 0) {
      if (node == null) {
        return true;
      } else {
        return false;
      }
    }
    if (node == null) {
      return false;
    }
    // Reset first, so a node that is not an IXPropNode, or whose type visit does not map, is
    // rejected.
    _accept = false;
    if (node instanceof IXPropNode) {
      // The return value of visit is ignored; what counts is the value it leaves in _accept.
      visit((IXPropNode) node);
    }
    return _accept;
  }
}
