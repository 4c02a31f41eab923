/*
 * Looks up the finally block of a try statement and passes it to setValue. Each lookup instance
 * builds its visitor once and returns that same visitor from getJavaLookupVisitor.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class FinallyLookup extends JavaLookup {

  public FinallyLookup(String menu) {
    super(menu);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    @Override
    public boolean visit(IXTryStatement node) {
      // The block is passed on without a check, so a try with no finally forwards whatever
      // getOptionalFinallyBlock returns in that case.
      setValue(node.getOptionalFinallyBlock());
      return false;
    }
  };
}
