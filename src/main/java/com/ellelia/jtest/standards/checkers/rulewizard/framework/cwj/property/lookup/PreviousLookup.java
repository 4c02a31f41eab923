/*
 * Answers a lookup with the nodes that come before a given property-file node, nearest first. The
 * lookup hands out one shared anonymous visitor. Each of its visit overloads routes the visited
 * node to one of two walkers: one follows the previous-node chain, the other, used for entry value
 * and entry name lines, follows the previous-line chain. Both pass the collected list to setValue.
 * When isDirectCheck() is true the walk stops after one step, so the list holds at most one node.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropComment;
import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryLine;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryNameLine;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;
import com.ellelia.jtest.parser.api.prop.IXPropLine;
import com.ellelia.jtest.parser.api.prop.IXPropMultiLineSeparator;
import com.ellelia.jtest.parser.api.prop.IXPropNewLine;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropOperator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

import java.util.ArrayList;
import java.util.List;

public class PreviousLookup extends PropertyLookup {
  public PreviousLookup(String menu) {
    super(menu);
  }

  protected PropertyLookupVisitor getPropertyLookupVisitor() {
    return _visitor;
  }

  /**
   * Created once per lookup instance and returned by every getPropertyLookupVisitor call, so all
   * lookups on this object reuse the same visitor.
   */
  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor() {
    // Collects predecessors nearest first: for a chain A, B, C visited at C the list becomes [B,
    // A], or just [B] under a direct check. A node with no predecessor still yields an empty list,
    // which is passed to setValue.
    private void setPrevious(IXPropNode comment) {
      List nodes = new ArrayList();
      IXPropNode previous = comment.getPreviousNode();
      while (previous != null) {
        nodes.add(previous);
        // Checked after the add, so a direct check keeps exactly the immediate predecessor rather
        // than none.
        if (isDirectCheck()) {
          break;
        }
        previous = previous.getPreviousNode();
      }

      setValue(nodes);
    }

    // Same walk as setPrevious but over getPreviousLine, so a line node is paired with earlier
    // lines instead of earlier sibling nodes.
    private void setPreviousEntryLine(IXPropEntryLine line) {
      List nodes = new ArrayList();
      IXPropEntryLine previous = line.getPreviousLine();
      while (previous != null) {
        nodes.add(previous);
        if (isDirectCheck()) {
          break;
        }
        previous = previous.getPreviousLine();
      }

      setValue(nodes);
    }

    public boolean visit(IXPropComment node) {
      setPrevious(node);
      return false;
    }

    public boolean visit(IXPropEntry node) {
      setPrevious(node);
      return false;
    }

    public boolean visit(IXPropOperator node) {
      setPrevious(node);
      return false;
    }

    public boolean visit(IXPropEntryName node) {
      setPrevious(node);
      return false;
    }

    public boolean visit(IXPropEntryValue node) {
      setPrevious(node);
      return false;
    }

    public boolean visit(IXPropEntryValueItem node) {
      setPrevious(node);
      return false;
    }

    public boolean visit(IXPropEntryValueItemName node) {
      setPrevious(node);
      return false;
    }

    public boolean visit(IXPropEntryValueItemAttribute node) {
      setPrevious(node);
      return false;
    }

    public boolean visit(IXPropEntryValueItemAttributeValue node) {
      setPrevious(node);
      return false;
    }

    public boolean visit(IXPropNewLine node) {
      setPrevious(node);
      return false;
    }

    public boolean visit(IXPropMultiLineSeparator node) {
      setPrevious(node);
      return false;
    }

    public boolean visit(IXPropLine node) {
      setPrevious(node);
      return false;
    }

    // Value lines and name lines use the line chain; every other overload here uses the node
    // chain.
    public boolean visit(IXPropEntryValueLine node) {
      setPreviousEntryLine(node);
      return false;
    }

    public boolean visit(IXPropEntryNameLine node) {
      setPreviousEntryLine(node);
      return false;
    }
  };

}
