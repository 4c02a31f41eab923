/*
 * Reports the controlling expression of a conditional expression, an assert, or a do, for, if,
 * switch or while statement. Each visit override passes that node's getExpression() to setValue
 * and returns false. For a switch the reported expression is the value being switched on, not a
 * boolean test.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class ConditionLookup extends JavaLookup {
  public ConditionLookup( String menu ) {
    super( menu );
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  /**
   * Shared single visitor. Statement kinds not listed here, such as enhanced for, have no override
   * in this class.
   */
  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    @Override
    public boolean visit( IXConditionalExpression node ) {
      setValue( node.getExpression() );
      return false;
    }

    @Override
    public boolean visit( IXDoStatement node ) {
      setValue( node.getExpression() );
      return false;
    }

    @Override
    public boolean visit( IXForStatement node ) {
      // The value comes straight from getExpression(), and the result is reported without any null
      // check.
      setValue( node.getExpression() );
      return false;
    }

    @Override
    public boolean visit( IXIfStatement node ) {
      setValue( node.getExpression() );
      return false;
    }

    @Override
    public boolean visit( IXSwitchStatement node ) {
      setValue( node.getExpression() );
      return false;
    }

    @Override
    public boolean visit( IXWhileStatement node ) {
      setValue( node.getExpression() );
      return false;
    }

    // For an assert statement this reports getExpression() unchanged, with no further processing
    // of the statement.
    @Override
    public boolean visit(IXAssertStatement node) {
      setValue( node.getExpression() );
      return false;
    }
  };
}
