/*
 * Reads a module provides directive and stores its implementation list, the types after with,
 * through setValue; no other node type is handled.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXProvidesDirective;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * 取ProvidesDirective的with子节点（实现类列表）
 */
public class WithLookup extends JavaLookup {

  /**
  * @param menu ID
  */
  public WithLookup(final String menu) {
    super(menu);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

    @Override
    public boolean visit(IXProvidesDirective node) {
      // The list is stored as returned, so one directive naming several implementations yields all
      // of them.
      WithLookup.this.setValue(node.implementations());
      return false;
    }
  };

}
