/*
 * Wraps a JDT CaseDefaultExpression so that a case's default label can appear in the tree as an
 * expression. Parsing adds nothing to it, and getDefaultKeyword stays null until a keyword has
 * been added.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXCaseDefaultExpression;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.CaseDefaultExpression;

/**
 * Expression form of a case's default label. Its only child is the default keyword, stored by
 * addSyntaxKeyword and visited when visit returns true.
 */
public class XCaseDefaultExpression
  extends XExpression
  implements IXCaseDefaultExpression, ISyntaxKeywordAcceptor
{

  private IXSyntaxKeyword _defaultKeyword = null;

  XCaseDefaultExpression( IXAST ast, XASTNode parent, CaseDefaultExpression exp )
  {
    super( ast, parent, exp );
  }

  public int getNodeType()
  {
    return CASE_DEFAULT_EXPRESSION;
  }

  void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
  {
    boolean visitChildren = visitor.visit( this );
    if( visitChildren ) {
        // Before addSyntaxKeyword has run, the child passed here is null.
        acceptChild( visitor, getDefaultKeyword(), visit_type );
    }
    visitor.endVisit( this  );
  }

  public void addSyntaxKeyword( XSyntaxKeyword syntaxKeyword )
  {
    // Each call replaces the stored keyword, so only the last one added is visited.
    _defaultKeyword = syntaxKeyword;
  }

  public IXSyntaxKeyword getDefaultKeyword()
  {
    return _defaultKeyword;
  }

}
