/*
 * Models a break statement as a break keyword, an optional label and a semicolon. parse0 reads the
 * three in source order and keeps the keyword and semicolon in fields, which the acceptor methods
 * addSyntaxKeyword and setSemiColon can also set. The label is not stored by parsing: it is looked
 * up from the underlying BreakStatement on first use and cached. accept0 visits the children in
 * the same source order, and the first and last token methods return null until parse0 or the
 * acceptors have set the fields.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.BreakStatement;

public class XBreakStatement
  extends XStatement
  implements IXBreakStatement,ISyntaxKeywordAcceptor,ISemiColonAcceptor
{
  
  /**
   * Null for a plain break. Filled only by initLabel, from the JDT node's label.
   */
  private XSimpleName _optionalLabel = null;
  /**
   * Volatile so that the unsynchronized first check in initLabel sees the label written inside the
   * lock once the flag reads true.
   */
  private volatile boolean _isLabelSet = false;
  private XSyntaxKeyword _breakKeyword = null;
  private XSemiColon _semiColon;
  
  XBreakStatement( IXAST ast, XASTNode parent, BreakStatement break_stat )
  {
    super( ast, parent, break_stat );
  }
  
  public final BreakStatement getBreakStatement()
  {
    return (BreakStatement)getASTNode();
  }
  
  public int getNodeType()
  {
    return BREAK_STATEMENT;
  }
  
  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
  {
    boolean visitChildren =  visitor.visit( this );
    if( visitChildren ) {
        // The label is passed even for a plain break, where getLabel returns null.
        acceptChild( visitor, getBreakKeyword(), visit_type );
        acceptChild( visitor, getLabel(), visit_type );
        acceptChild( visitor, getSemiColon(), visit_type );
    }
    visitor.endVisit( this );
  }
  
  public final XSyntaxKeyword getBreakKeyword()
  {
    return _breakKeyword;
  }
  
  public void addSyntaxKeyword( XSyntaxKeyword syntaxKeyword )
  {
    // Each call replaces the stored keyword, so only the last one is kept.
    _breakKeyword = syntaxKeyword;
  }
  
  public final XSemiColon getSemiColon()
  {
    return _semiColon;
  }
  
  public void setSemiColon( XSemiColon semiColon )
  {
    _semiColon = semiColon;
  }
  
  public final XSimpleName getLabel()
  {
    initLabel();
    return _optionalLabel;
  }
  
  /**
   * Uses the break keyword's position, so parse0 must have set the keyword first.
   */
  public final INodeLocation getHighlightPosition()
  {
    return getBreakKeyword().getHighlightPosition();
  }
  
  public final String getOutputString()
  {
    return "break";
  }
  
  protected final RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position )
    throws InvalidSyntaxException
  {
    // The keyword parse result is stored, but current_position is not reassigned here; the label
    // parse receives the same position.
    _breakKeyword =
      XKeywordParser.parseXSyntaxKeyword( resolver, current_position, this, this, "break" );
    // A label is present only for a labelled break. It is flagged as a label before it is parsed.
    XSimpleName label = getLabel();
    if( label != null ) {
      label.setIsLabel( true );
      current_position =
        parse( resolver, label, this, current_position, null, false, false, -1 );
    }
    // The semicolon parse does not reassign current_position, so the method returns the position
    // after the label, or the input position when there is no label.
    _semiColon = 
      XSymbolParser.parseXSemiColon( resolver, current_position, this, this, false );
    return current_position;
  }

  public IXASTNode getFirstNonWhitespaceToken()
  {
    return _breakKeyword;
  }

  public IXASTNode getLastNonWhitespaceToken()
  {
    return _semiColon;
  }
  
  /**
   * Double-checked so the lookup runs once. The flag is set afterwards, so a null label for a
   * plain break is also cached.
   */
  private void initLabel()
  {
    if( !_isLabelSet ) {
      synchronized( this ) {
        if( !_isLabelSet ) {
          _optionalLabel =
            (XSimpleName)getXAST().getXASTNode( this, getBreakStatement().getLabel() );
          _isLabelSet = true;
        }
      }
    }
  }

}// end class XBreakStatement
