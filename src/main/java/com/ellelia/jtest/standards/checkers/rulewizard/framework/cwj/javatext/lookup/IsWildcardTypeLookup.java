/*
 * Answers whether a node denotes a wildcard type, through two routes: a simple name is checked via
 * its resolved type binding, and a question-mark token is checked via its parent node.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class IsWildcardTypeLookup extends JavaTextLookup {
  public IsWildcardTypeLookup(String menu) {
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
      // As in the type-variable lookup, only a non-null TYPE binding is cast and asked
      // isWildcardType; other bindings set nothing.
      if (!isNullBinding(b) && b.getKind() == IXBinding.TYPE) {
        IXTypeBinding tb = (IXTypeBinding) b;
        setBooleanValue(tb.isWildcardType());
      }
      return false;
    }

    @Override
    public boolean visit(IXQMark node) {
      IXASTNode qmark_parent = node.getParent();
      // This route can only set true: a question mark whose parent is missing or is not a
      // WILDCARD_TYPE node leaves the value unset.
      if (qmark_parent != null && qmark_parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
        setBooleanValue(true);
      }
      return false;
    }
  };
}
