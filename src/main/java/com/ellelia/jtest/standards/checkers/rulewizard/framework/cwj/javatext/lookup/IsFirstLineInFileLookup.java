/*
 * Answers whether a line is the first one in its file, for both ordinary lines and comment lines,
 * using each node's own isFirstLineInFile flag.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class IsFirstLineInFileLookup extends JavaTextLookup {
  /**
   * Creates IsFirstLineInFile lookup.
   */
  public IsFirstLineInFileLookup(String menu) {
    super(menu);
  }

  // ================================ Helpers ==================================
  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() { return _visitor; }
  
    
  // ============================ Visitor Logic ================================  
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    // The overloads mirror the two visit overrides, since IXLine and IXCommentLine each declare
    // isFirstLineInFile separately; the overload is picked by the static parameter type.
    private void setLine(IXLine node) {
      // A null node sets no value.
      if(node!=null) {
        setBooleanValue(node.isFirstLineInFile());
      }
    }
    
    private void setLine(IXCommentLine node) {
      if(node!=null) {
        setBooleanValue(node.isFirstLineInFile());
      }
    }

    @Override
    public boolean visit(IXLine node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXCommentLine node) {
      setLine(node);
      return false;
    }
  };
}
