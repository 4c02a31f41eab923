/*
 * Answers, for comment lines only, whether the line closes a comment, taken from the line's
 * isCloseComment flag and passed to setBooleanValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class IsCloseCommentLineLookup extends JavaTextLookup {
  /**
   * Creates IsCloseComment lookup.
   */
  public IsCloseCommentLineLookup(String menu) {
    super(menu);
  }

  // ================================ Helpers ==================================
  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() { return _visitor; }
  
    
  // ============================ Visitor Logic ================================  
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    // Plain source lines have no override here, so visiting one sets no value; a null comment line
    // is skipped the same way.
    private void setIsCloseComment(IXCommentLine node) {
      if(node!=null) {
        setBooleanValue(node.isCloseComment());
      }
    }
    
    @Override
    public boolean visit(IXCommentLine node) {
      setIsCloseComment(node);
      return false;
    }
  };
}
