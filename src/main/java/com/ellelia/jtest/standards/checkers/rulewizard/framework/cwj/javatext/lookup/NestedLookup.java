/*
 * Stores the tokens of a parsed source line as this lookup's value, so a rule can reach the nodes
 * nested inside a line. Only IXLine is handled. setNestedLine passes getTokens to setValue and
 * sets nothing for a null line.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class NestedLookup extends JavaTextLookup {

  public NestedLookup (String strPropertyName) {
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

    private void setNestedLine (IXLine xAstNode) {
      if (xAstNode != null) {
        // The token container is passed on as getTokens returns it, with no filtering of
        // whitespace or comments here.
        NestedLookup.this.setValue(xAstNode.getTokens());
      }
    }

    @Override
    public boolean visit (IXLine xAstNode) {
      setNestedLine(xAstNode);
      return false;
    }
  };
}
