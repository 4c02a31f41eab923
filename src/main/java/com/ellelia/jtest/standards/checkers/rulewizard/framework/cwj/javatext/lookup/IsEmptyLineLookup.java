/*
 * Answers whether a source line is empty by passing the line node's isEmptyLine flag to
 * setBooleanValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class IsEmptyLineLookup extends JavaTextLookup {
  /**
   * Creates IsEmptyLine lookup.
   */
  public IsEmptyLineLookup(String menu) {
    super(menu);
  }

  // ================================ Helpers ==================================
  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() { return _visitor; }
  
    
  // ============================ Visitor Logic ================================  
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    // Only IXLine is handled, unlike the blank-line lookup, so comment lines and every other node
    // kind set no value; a null line is skipped too.
    private void setIsEmptyLine(IXLine node) {
      if(node!=null) {
        setBooleanValue(node.isEmptyLine());
      }
    }
    
    @Override
    public boolean visit(IXLine node) {
      setIsEmptyLine(node);
      return false;
    }
  };
}
