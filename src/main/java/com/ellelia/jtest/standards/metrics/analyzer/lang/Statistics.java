/*
 * Gathers metric-calculation messages in the order they arrive and renders them as one text block.
 * The block's header names the nearest enclosing type declaration or compilation unit.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;

import java.util.ArrayList;

public class Statistics implements IStatistics {

  /**
   * Never cleared, so each report includes every message added so far.
   */
  private ArrayList<String> _data = new ArrayList<String>();

  /**
   * The header uses the enclosing element's full id followed by the reported item's name.
   */
  @Override
  public Object report(ILanguageItem item) {
    // Starts at the item itself, so an item that is already a type or compilation unit becomes its
    // own header.
    ILanguageItem parent = item;
    // walk up to the nearest enclosing type declaration or compilation unit
    while (parent.getNode().getNodeType() != IXASTNode.TYPE_DECLARATION &&
           parent.getNode().getNodeType() != IXASTNode.COMPILATION_UNIT) {
      parent = parent.getParent();
    }
    StringBuilder sb = new StringBuilder();
    //header
    sb.append("[METRICS CALCULATION] for type: ").append(parent.getFullId())
      .append(": for item: " + item.getName())
      .append(System.lineSeparator());

    for (String s : _data) {
      sb.append(s).append(System.lineSeparator());
    }

    return sb.toString();
  }

  /**
   * Same layout as the item report, but the header carries the enclosing node's content and no
   * item name.
   */
  @Override
  public Object report(IXASTNode node) {
    // The item passed in must be a type or compilation unit, or have one among its ancestors.
    IXASTNode parent = node;
    // walk up to the nearest enclosing type declaration or compilation unit
    while (parent.getNodeType() != IXASTNode.TYPE_DECLARATION &&
           parent.getNodeType() != IXASTNode.COMPILATION_UNIT) {
      parent = parent.getParent();
    }
    StringBuilder sb = new StringBuilder();
    //header
    sb.append("[METRICS CALCULATION] for type: ").append(parent.getNodeContent())
      .append(System.lineSeparator());
    for (String s : _data) {
      sb.append(s).append(System.lineSeparator());
    }

    return sb.toString();
  }

  @Override
  public void add(String message) {
    _data.add(message);
  }

}
