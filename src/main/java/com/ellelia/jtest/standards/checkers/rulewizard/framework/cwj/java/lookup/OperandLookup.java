/*
 * Reports the operand part of four expression kinds: the single operand of a prefix or postfix
 * expression, the dimension expressions of an array creation, and the argument list of a class
 * instance creation. The last two pass a whole list to setValue rather than one node.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class OperandLookup extends JavaLookup {
  public OperandLookup(String menu) {
    super(menu);
  }

  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    public boolean visit(IXPrefixExpression node) {
      setValue(node.getOperand());
      return false;
    }

    public boolean visit(IXPostfixExpression node) {
      setValue(node.getOperand());
      return false;
    }

    // For new int[3][4] the value is the list of the two dimension expressions; an empty bracket
    // pair contributes none.
    public boolean visit(IXArrayCreation node) {
      setValue(node.dimensions());
      return false;
    }

    public boolean visit(IXClassInstanceCreation node) {
      setValue(node.arguments());
      return false;
    }
  };
}
