/*
 * Gives the catch clauses of a try statement as the lookup value; the try block itself is reported
 * by BodyLookup.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class CatchLookup extends JavaLookup {

  public CatchLookup(String menu) {
    super(menu);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }
  
  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

    @Override
    public boolean visit(IXTryStatement node) {
      // The clause list is passed as returned; a try with only a finally part yields whatever
      // catchClauses returns.
      setValue(node.catchClauses());
      return false;
    }

  };

}
