/*
 * Answers, for comment lines only, whether the line opens a comment, reading isOpenComment from
 * the line and passing it to setBooleanValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class IsOpenCommentLineLookup extends JavaTextLookup {
  /**
   * Creates IsOpenComment lookup.
   */
  public IsOpenCommentLineLookup(String menu) {
    super(menu);
  }

  // ================================ Helpers ==================================
  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() { return _visitor; }
  
    
  // ============================ Visitor Logic ================================  
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    // Ordinary lines and other node kinds have no override and set no value, and a null comment
    // line is skipped.
    private void setIsOpenComment(IXCommentLine node) {
      if(node!=null) {
        setBooleanValue(node.isOpenComment());
      }
    }
    
    @Override
    public boolean visit(IXCommentLine node) {
      setIsOpenComment(node);
      return false;
    }
  };
}
