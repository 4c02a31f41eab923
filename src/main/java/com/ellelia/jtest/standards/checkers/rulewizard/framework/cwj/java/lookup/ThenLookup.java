/*
 * Records the then branch of an if statement, as getThenStatementWithComment returns it, as the
 * lookup value. No other node kind sets anything.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Not Applicable Result:
 * 
 * 1. An "if" statement which doesn't contain a "then" statement
 */
public class ThenLookup
extends JavaLookup
{
  public ThenLookup(String label) {
    super(label);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = (JavaLookupVisitor) new JavaLookupVisitor() {

    @Override
    public boolean visit(IXIfStatement node) {
      // No null check comes before setValue, so whatever the getter returns is stored.
      setValue(node.getThenStatementWithComment());
      return false;
    };
  };
}
