/*
 * Yields the number of catch clauses of a try statement: its only handler passes the size of the
 * catch list to setValue, so a try that has just a finally block gives zero.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class NumberOfCatchLookup extends JavaLookup {
  public NumberOfCatchLookup(String menu) {
    super(menu);
  }

  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    public boolean visit(IXTryStatement node) {
      setValue(node.catchClauses().size());
      return false;
    }
  };
}
