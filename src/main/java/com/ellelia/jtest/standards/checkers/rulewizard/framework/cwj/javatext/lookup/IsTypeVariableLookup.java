/*
 * Answers whether a simple name refers to a type variable, by resolving the name's binding and
 * asking the type binding.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class IsTypeVariableLookup extends JavaTextLookup {
  public IsTypeVariableLookup(String menu) {
    super(menu);
  }

  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    @Override
    public boolean visit(IXSimpleName node) {
      IXBinding b = node.resolveBinding();
      // Only a non-null binding of kind TYPE reaches the cast to IXTypeBinding; names bound to
      // anything else, or unresolved, leave no value set, so false is never reported for them.
      if (!isNullBinding(b) && b.getKind() == IXBinding.TYPE) {
        IXTypeBinding tb = (IXTypeBinding) b;
        setBooleanValue(tb.isTypeVariable());
      }
      return false;
    }
  };
}
