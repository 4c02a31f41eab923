/*
 * Answers whether a line node is blank, for both ordinary source lines and comment lines, by
 * reading the node's own isBlankLine flag and passing it to setBooleanValue; any other node kind
 * sets no value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class IsBlankLineLookup extends JavaTextLookup {
  /**
   * Creates IsBlankLine lookup.
   */
  public IsBlankLineLookup(String menu) {
    super(menu);
  }

  // ================================ Helpers ==================================
  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() { return _visitor; }
  
    
  // ============================ Visitor Logic ================================  
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    // Two overloads are needed because IXLine and IXCommentLine each declare their own
    // isBlankLine; each visit override picks the matching one by its parameter type.
    private void setIsBlankLine(IXLine node) {
      // A null node sets nothing, leaving the lookup without a value.
      if(node!=null) {
        setBooleanValue(node.isBlankLine());
      }
    }
    
    private void setIsBlankLine(IXCommentLine node) {
      if(node!=null) {
        setBooleanValue(node.isBlankLine());
      }
    }

    @Override
    public boolean visit(IXLine node) {
      setIsBlankLine(node);
      return false;
    }

    @Override
    public boolean visit(IXCommentLine node) {
      setIsBlankLine(node);
      return false;
    }
  };
}
