/*
 * Reports the constructor that a construction site resolves to: a new-instance expression, a
 * this(...) call or a super(...) call. Each visit override passes resolveConstructorBinding() to
 * setValue, so the lookup yields a binding rather than a syntax node.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class ConstructorLookup extends JavaLookup {
  public ConstructorLookup( String menu ) {
    super( menu );
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  /**
   * The three overrides differ only in node type. The resolved binding is reported without a null
   * check.
   */
  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    @Override
    public boolean visit( IXClassInstanceCreation node ) {
      setValue( node.resolveConstructorBinding() );
      return false;
    }

    @Override
    public boolean visit( IXConstructorInvocation node ) {
      setValue( node.resolveConstructorBinding() );
      return false;
    }

    @Override
    public boolean visit( IXSuperConstructorInvocation node ) {
      setValue( node.resolveConstructorBinding() );
      return false;
    }
  };
}
