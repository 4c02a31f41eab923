/*
 * Stores the number of the line that a line node starts on as this lookup's value. The visitor
 * handles only IXLine and IXCommentLine. Both go through setLine, which passes getStartLine to
 * setValue and sets nothing for a null node.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class LineLookup extends JavaTextLookup {

  public LineLookup (String strPropertyName) {
    super(strPropertyName);
  }

  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor () {
    return _visitor;
  }

  /**
   * Visitor that performs the lookup operation.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    private void setLine (IXASTNode xAstNode) {
      if (xAstNode != null) {
        LineLookup.this.setValue(xAstNode.getStartLine());
      }
    }

    // Line nodes and comment-line nodes report the same kind of value, so a rule reading this
    // property cannot tell which of the two produced it.
    @Override
    public boolean visit (IXLine xAstNode) {
      setLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXCommentLine xAstNode) {
      setLine(xAstNode);
      return false;
    }
  };
}
