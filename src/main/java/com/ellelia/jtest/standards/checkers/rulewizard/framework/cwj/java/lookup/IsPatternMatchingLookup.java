/*
 * Reports whether a visited instanceof test uses pattern matching: a plain instanceof expression
 * sets false and a pattern instanceof expression sets true. The answer comes only from which of
 * the two visits the node reaches; neither method looks inside the expression.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsPatternMatchingLookup extends JavaLookup {

  public IsPatternMatchingLookup( String comment_ )
  {
    super( comment_ );
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor()
  {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    @Override
    public boolean visit( IXInstanceofExpression node_ ) {
      setBooleanValue( false );
      return false;
    }

    @Override
    public boolean visit( IXPatternInstanceOfExpression node_ ) {
      setBooleanValue( true );
      return false;
    }
  };
}
