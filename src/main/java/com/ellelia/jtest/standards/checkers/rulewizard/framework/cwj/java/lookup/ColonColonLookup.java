/*
 * Gives the double-colon token of a method reference as the lookup value. The four reference node
 * kinds handled all expose the same getColonColon accessor, so each overload passes that token
 * straight to setValue and nothing is built or filtered.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXSuperMethodReference;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class ColonColonLookup extends JavaLookup {

  public ColonColonLookup(String menu) {
    super(menu);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }
  
  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

    @Override
    public boolean visit(IXSuperMethodReference node) {
      // The token is passed as returned, so the result is one token node rather than a list.
      setValue(node.getColonColon());
      return false;
    }

    @Override
    public boolean visit(IXCreationReference node) {
      setValue(node.getColonColon());
      return false;
    }

    @Override
    public boolean visit(IXExpressionMethodReference node) {
      setValue(node.getColonColon());
      return false;
    }

    @Override
    public boolean visit(IXTypeMethodReference node) {
      setValue(node.getColonColon());
      return false;
    }

  };

}
