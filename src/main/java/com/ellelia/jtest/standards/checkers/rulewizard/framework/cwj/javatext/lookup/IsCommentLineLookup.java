/*
 * Answers whether a source line holds a comment and no code, combining two flags of the line node
 * into one boolean.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class IsCommentLineLookup extends JavaTextLookup {
  /**
   * Creates CommentLineLookup lookup.
   */
  public IsCommentLineLookup(String menu) {
    super(menu);
  }

  // ================================ Helpers ==================================
  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() { return _visitor; }
  
    
  // ============================ Visitor Logic ================================  
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    private void setIsCommentLine(IXLine node) {
      if(node!=null) {
        // Both flags must agree: hasComment true with hasCode false gives true, while a line with
        // both a comment and code, or with neither, gives false.
        setBooleanValue(node.hasComment() && !node.hasCode());
      }
    }
    
    @Override
    public boolean visit(IXLine node) {
      setIsCommentLine(node);
      return false;
    }
  };
}
