/*
 * Reports the arrow token itself, not a boolean, as the lookup value whenever an IXArrow node is
 * visited.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class LambdaLookup extends JavaTextLookup {
  /**
   * Constructs a Lambda lookup.
   */
  public LambdaLookup(String menu) {
    super(menu);
  }
  
  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() { return _visitor; }

  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    @Override
    public boolean visit(IXArrow node) {
      // setValue receives the node object, so callers get the arrow; any other node kind has no
      // override and sets nothing.
      setValue(node);
      return false;
    }
  };
}
