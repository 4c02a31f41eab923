package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;

/**
 * Lookup that reports where a matched node starts, for the same node types as {@link EndLineLookup}.
 */
public class StartLineLookup extends EndLineLookup {

  public StartLineLookup(String menu) {
    super(menu);
  }

  @Override
  protected Object valueOf(IXASTNode node) {
    return node.getStartLineNode();
  }
}
