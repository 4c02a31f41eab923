package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

/**
 * Returns whether the given node is a simple name of a declaration.
 * The definition of <code>IXSimpleName.isDeclaration()</code>.
 */
public class IsDeclLookup extends JavaTextLookup {
  /**
   * Creates IsDecl lookup.
   */
  public IsDeclLookup(String menu) {
    super(menu);
  }

  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() { return _visitor; }

  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    // A simple name always gets a Boolean here, never an unset value.
    private void checkIsDecl(boolean is_decl) {
      setValue(is_decl ? Boolean.TRUE : Boolean.FALSE);
    }

    @Override
    public boolean visit(IXSimpleName node) {
      // No null check, because the visitor only dispatches here with an actual simple name.
      checkIsDecl(node.isDeclaration());
      return false;
    }
  };
}
