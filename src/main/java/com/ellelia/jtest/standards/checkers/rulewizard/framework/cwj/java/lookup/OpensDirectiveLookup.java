/*
 * Lookup over module directives that keeps only opens directives, by supplying the isDirective
 * test to AbstractDirectiveLookup.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXModuleDirective;

public class OpensDirectiveLookup extends AbstractDirectiveLookup {

  public OpensDirectiveLookup(String menu) {
    super(menu);
  }

  /**
   * Accepts only opens directives among module directives.
   */
  protected boolean isDirective(IXModuleDirective directive) {
    if (directive.getNodeType() == IXASTNode.OPENS_DIRECTIVE) {
      return true;
    }
    // Any other directive kind, such as exports or requires, yields false.
    return false;
  }

}
