/*
 * Sets the lookup's value from the message of an assert statement, using a visitor that the base
 * lookup gets through getJavaLookupVisitor.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class MessageLookup extends JavaLookup {

  public MessageLookup(String menu) {
    super(menu);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    @Override
    public boolean visit(IXAssertStatement node) {
      // Only assert statements set a value here; every other node type keeps the behaviour
      // inherited from JavaLookupVisitor.
      MessageLookup.this.setValue(node.getMessage());
      return false;
    }
  };

}
