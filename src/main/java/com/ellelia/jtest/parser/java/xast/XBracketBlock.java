/*
 * Scope block for one pair of brackets around at most one expression. parse0 reads the open
 * bracket, parses the contents that follow it, then reads the close bracket. The bracket acceptor
 * setters can instead supply both ends; setCloseBracket then stretches the block's location from
 * the open bracket to the close one and links the pair. The body accessors return the expression
 * together with the comments, or the whitespace and comments, that lead the close bracket.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.java.xast.acceptors.IBracketAcceptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class XBracketBlock
  extends XScopeBlock
  implements IXBracketBlock, IBracketAcceptor, IJtestLogger
{

  private XBracket _closeBracket = null;
  private XExpression _expression = null;
  /**
   * Lazily computed by isEmptyBody; _isEmptySet records whether it has been computed.
   */
  private boolean _isEmptyBody = false;
  private boolean _isEmptySet = false;
  private XBracket _openBracket = null;
  
  XBracketBlock(IXAST xast, XASTNode parent, XNodeLocation location)
  {
    super( xast,parent,location );
  }

  /* 
   * Get bracket block's contained expression with nodes' heading comment 
   * @see com.ellelia.jtest.parser.api.java.IXBracketBlock#getBodyWithComment()
   */
  public List getBodyWithComment()
  {
    // Order is the expression's leading comments, then the expression, then the comments before
    // the close bracket. For comment A, expression x, then comment B, the list is A, x, B.
    List list = new ArrayList( );
    XExpression exp = getExpression();
    if (exp != null){
      List cl = exp.getLeadingCommentList();
      if (cl != null && cl.size() > 0){
        list.addAll( cl );
      }
      list.add( exp );
    }
    // Comments before the close bracket are added even when there is no expression, which needs
    // the close bracket to be set.
    List cl = getCloseBracket().getLeadingCommentList();
    if (cl != null && cl.size() > 0){
      list.addAll( cl );
    }
    return list;
  }

  /**
   * The output for this method will have heading whitespaces,
   *following a comment
   * eg (
   * //Some comment
   *
   *) would be included i the returned list
   */
  public final List getBodyWithCommentAndWhitespaces()
  {
    List list = new ArrayList( );
    XExpression exp = getExpression();
    if (exp != null){
      List cl = exp.getLeadingCommentList();
      if (cl != null && cl.size() > 0){
        list.addAll( cl );
      }
      list.add( exp );
    }
    //Add the whitespaces and comments preceding the close bracket at the end.
    List wcl = getCloseBracket().getLeadingWhitespaceAndCommentList();
    if (wcl != null && wcl.size() > 0){
      list.addAll( wcl );
    }
    return list;
  }
  
  /* 
   * @see com.ellelia.jtest.parser.api.java.IXBracketBlock#getCloseBracket()
   */
  public final XBracket getCloseBracket()
  {
    return _closeBracket;
  }
  
  /* 
   * @see com.ellelia.jtest.parser.api.java.IXBracketBlock#getExpression()
   */
  public final XExpression getExpression()
  {
    return _expression;
  }

  public IXASTNode getFirstNonWhitespaceToken()
  {
    // The brackets themselves bound the block, not the whitespace around them.
    return _openBracket;
  }
  
  public IXASTNode getLastNonWhitespaceToken()
  {
    return _closeBracket;
  }
  
  /* 
   * @see com.ellelia.jtest.parser.api.IXNode#getNodeType()
   */
  public int getNodeType()
  {
    return -139;
  }
  
  /* 
   * @see com.ellelia.jtest.parser.api.java.IXBracketBlock#getOpenBracket()
   */
  public final XBracket getOpenBracket()
  {
    return _openBracket;
  }
 
  public boolean isEmptyBody()
  {
    // The answer is fixed at the first call and later expression changes do not alter it.
    if( !_isEmptySet ) {
      _isEmptyBody = getExpression() == null;
      _isEmptySet = true;
    }
    return _isEmptyBody;

  }
  
  /* 
   * @see com.ellelia.jtest.parser.java.xast.acceptors.IBracketAcceptor#setCloseBracket(com.ellelia.jtest.parser.java.xast.XBracket)
   */
  public void setCloseBracket( XBracket xBracket )
  {
     // The close bracket is stored even when the open one is missing; in that case only a warning
     // is logged and the location and pairing are left as they were.
     _closeBracket = xBracket;
     if (_openBracket == null) {
       warn( MessageFormat.format( "Error while processing {0}. Corresponding open bracket is null. Token position may be invalid", getXCompilationUnit().getFileName() ) );
       return;
     }
     // The block spans from the open bracket's start to the close bracket's end, and lines are
     // recomputed through the resolver because the positions changed.
     getLocation().setStartPosition( _openBracket.getStartPosition(), true );
     getLocation().setEndPosition( _closeBracket.getEndPosition(), true );
     getLocation().forceUpdateLines(getXAST().getResolver());
     // Links the pair in both directions.
     _openBracket.setRespondingCloseScope(_closeBracket);
     _closeBracket.setCorrespondingOpenScope(_openBracket);
  }
  
  /* 
   * @see com.ellelia.jtest.parser.java.xast.acceptors.IBracketAcceptor#setOpenBracket(com.ellelia.jtest.parser.java.xast.XBracket)
   */
  public void setOpenBracket( XBracket xBracket )
  {
      _openBracket = xBracket;
  }
  
  /* 
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // A missing part contributes empty text.
    StringBuilder toString  = new StringBuilder( getOpenBracket() == null ?"" :getOpenBracket().toString() );
    toString.append( getExpression() == null ?"": getExpression().toString() );
    toString.append( getCloseBracket() == null ? "" : getCloseBracket().toString());
    return toString.toString();
  }
  

  final void setExpression( XExpression node )
  {
    // A null expression is ignored and the previous one is kept; a non-null one is reparented to
    // this block.
    if (node != null) {
      node.setParent( this );
      _expression = node;
    }
  }
  
  
  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
  {
    // Children are visited in source order only when visit returns true; endVisit always runs.
    boolean visitChildren = visitor.visit( this );
    if( visitChildren ) {
      acceptChild( visitor, getOpenBracket(), visit_type );
      acceptChild( visitor, getExpression(), visit_type );
      acceptChild( visitor, getCloseBracket(), visit_type );
    }
    visitor.endVisit( this );
  }
  
  protected RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position )
    throws InvalidSyntaxException
  {
    _openBracket = 
      XSymbolParser.parseXBracket( resolver, current_position, this, this, true, false );
    // The block's start is set before the contents are parsed.
    getLocation().setStartPosition( _openBracket.getStartPosition(), true );
    // The position returned by the content parse is where the close bracket is looked for.
    current_position =
      parse( resolver, getExpression(),  getOpenBracket(), current_position, null, false, false, -1 );
    // Parsed with the open bracket passed in the slot where parse0 passed this block for the open
    // bracket.
    _closeBracket = 
        XSymbolParser.parseXBracket( resolver, current_position, this, _openBracket, false, false );
    // This is the position after the contents; parsing the close bracket does not reassign it.
    return current_position;
  }
 
}// end class XBracketBlock
