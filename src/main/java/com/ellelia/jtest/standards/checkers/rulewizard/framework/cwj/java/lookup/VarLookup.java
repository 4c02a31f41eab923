/*
 * Stores the name of a visited simple type, such as the String in a declaration String s, through
 * setValue; every other node type is left to the base visitor and sets nothing here.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * 取Java类型
 * 格式：[name]
 */
public class VarLookup extends JavaLookup {

  /**
   * @param menu ID
   */
  public VarLookup(final String menu) {
    super(menu);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

    @Override
    public boolean visit(final IXSimpleType node) {
      
      VarLookup.this.setValue(node.getName());
      
      return false;
    }

  };

}
