package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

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
    if (directive.getNodeType() == 97) {
      return true;
    }
    return false;
  }
}
