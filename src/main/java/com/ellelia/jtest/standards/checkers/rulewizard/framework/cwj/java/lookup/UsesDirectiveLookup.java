/*
 * Narrows the inherited directive lookup to uses directives, because isDirective accepts a module
 * directive only when its node type is USES_DIRECTIVE.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXModuleDirective;

/**
 * 取模块UsesDirective节点的值 格式：String
 */
public class UsesDirectiveLookup extends AbstractDirectiveLookup {

  public UsesDirectiveLookup(final String menu) {
    super(menu);
  }

  @Override
  protected boolean isDirective(final IXModuleDirective directive) {
    // Every other directive node type falls through and returns false.
    if (directive.getNodeType() == IXASTNode.USES_DIRECTIVE) {
      return true;
    }
    return false;
  }
}
