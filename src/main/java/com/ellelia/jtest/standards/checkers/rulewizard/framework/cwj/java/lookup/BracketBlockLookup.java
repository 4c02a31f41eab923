/*
 * Gives the bracket block of an array dimension node as the lookup value; IXDimension is the only
 * node kind this visitor handles.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXDimension;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class BracketBlockLookup extends JavaLookup {
  public BracketBlockLookup(String menu) {
    super(menu);
  }
  
  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }
  
  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    
    @Override
    public boolean visit(IXDimension node) {
      // The block node is passed as returned, without a null check.
      setValue(node.getBracketBlock());
      return false;
    }
  };
}
