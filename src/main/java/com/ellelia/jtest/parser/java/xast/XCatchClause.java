/*
 * Models a try statement's catch clause as a node that wraps the JDT CatchClause and holds the
 * "catch" keyword, a parenthesized block around the exception declaration, and the body block.
 * parse0 reads the keyword, then the parenthesized declaration when one exists, then the body, and
 * returns the position after the body. The declaration and body nodes are looked up lazily from
 * the JDT children through the owning XAST. Visitors reach the declaration only through the
 * parenthesized block.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.CatchClause;

/**
 * XCatchClause<br>
 *  CatchClause: <b>[TOKEN]"catch"</b> <br>
 *      &nbsp;&nbsp;&nbsp;&nbsp;"(" SingleVariableDeclaration ")" Block<br>
 *
 * <br>
 */
public class XCatchClause
    extends XASTNode
    implements IXCatchClause, ISyntaxKeywordAcceptor
{
    ////////////////////////////
    // 实例变量
    ////////////////////////////
    private XBlock _body = null;
    private XSingleVariableDeclaration _exceptionDecl = null;
    private XSyntaxKeyword _catchKeyword;
    /**
     * Created by parse0 with an explicit location, or on demand by getParenthesizedBlock when it
     * was not yet set.
     */
    private XParenthesizedBlock _parenthesizedScope;

    ////////////////////////////
    // 构造子
    ////////////////////////////
    XCatchClause( IXAST ast, XASTNode parent, CatchClause cc )
    {
        // Package-private constructor; child nodes are not built here but on first access.
        super(ast, parent, cc);
    }

    /////////////////////////
    //以下為實现抽象方法
    /////////////////////////
    public final CatchClause getCatchClause()
    {
        return (CatchClause)getASTNode();
    }

    public int getNodeType()
    {
        return CATCH_CLAUSE;
    }

    /**
     * @see XASTNode#accept0( XASTVisitor, IXNode.VisitType )
     **/
    protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
    {
        boolean visitChildren = visitor.visit( this );
        if( visitChildren )
        {
            // The exception declaration is not visited directly; it is reached as the argument of
            // the parenthesized block, which keeps "(" and ")" in order around it.
            acceptChild( visitor, getCatchKeyword(), visit_type );
            acceptChild(visitor, getParenthesizedBlock(), visit_type);
            acceptChild( visitor, getBodyBlock(), visit_type );
        }
        visitor.endVisit( this );
    }

    @Override
    public final XSyntaxKeyword getCatchKeyword()
    {
        return _catchKeyword;
    }

    /**
     * @see ISyntaxKeywordAcceptor#addSyntaxKeyword(XSyntaxKeyword)
     **/
    @Override
    public void addSyntaxKeyword( XSyntaxKeyword syntaxKeyword )
    {
        // Keyword acceptor callback; parse0 also assigns the parser's return value to the same
        // field, so both paths leave the same token here.
        _catchKeyword = syntaxKeyword;
    }

    /**
     * 取得Catch exception
     * @see IXCatchClause#getException()
     */
    @Override
    public final XSingleVariableDeclaration getException()
    {
        initException();
        return _exceptionDecl;
    }

    private void initException()
    {
        if( _exceptionDecl == null )
        {
            // The XAST maps the JDT exception declaration to its X node, with this clause as
            // parent.
            _exceptionDecl = (XSingleVariableDeclaration)getXAST().getXASTNode( this, getCatchClause().getException() );
        }
    }

    /**
     * 取得Catch body的Block
     * @return  XBlock
     */
    public final XBlock getBodyBlock()
    {
        initBody();
        return _body;
    }

    private void initBody()
    {
        if( _body == null )
        {
            // Resolves and caches the body block from the JDT body, parented to this clause.
            _body = (XBlock)getXAST().getXASTNode( this, getCatchClause().getBody() );
        }
    }

    /**
     * 取得包住Catch exception的括號Block
     * @return  XParenthesizedBlock
     */
    @Override
    public final XParenthesizedBlock getParenthesizedBlock()
    {
        if( _parenthesizedScope == null ){
            // Fallback creation through XFactory when parse0 has not built the block, for example
            // when the tree is walked without parsing.
            _parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(), this);
            // The exception declaration becomes the block's content so the block models "("
            // declaration ")".
            _parenthesizedScope.setParenthesizedArgument(getException());
        }
        return _parenthesizedScope;
    }
    
    /**
     * 解析Catch Clause
     * TOKENS<br>
     * [END] block<br>
     **/
    @Override
    protected RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position )
      throws InvalidSyntaxException
    {
      

      traceAccessToRemovedMethod();

      // Consumes the "catch" token at the current position; this clause is both its parent and its
      // acceptor.
      _catchKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "catch"); //NONLS-1
      IXSingleVariableDeclaration param = getException();
      if(param!= null){
          // The block is built at the position after the current one, replacing any lazily created
          // block, and wraps the same exception declaration as the fallback path.
          _parenthesizedScope = new XParenthesizedBlock(getXAST(), this, new XNodeLocation(current_position.getNextPosition(), false,
              current_position.getNextPosition(), false, 1, false) );
          _parenthesizedScope.setParenthesizedArgument(getException());
          // Parsing through the block consumes "(", the declaration and ")", and advances
          // current_position past them.
          current_position = parse(resolver, getParenthesizedBlock(), this, current_position, null, false, true,-1);
      }
      // The body is parsed last. When there is no exception declaration it starts directly at the
      // position the keyword left.
      current_position = parse(resolver, getBodyBlock(), this, current_position, null, false, false,-1);

      return current_position;
    }

    /**
     * 取得第一個非whitespace token
     */
    @Override
    public IXASTNode getFirstNonWhitespaceToken()
    {
      // A catch clause always starts with its keyword token.
      return _catchKeyword;
    }

    /**
     * 取得最後一個非whitespace token
     */
    @Override
    public IXASTNode getLastNonWhitespaceToken()
    {
      // The clause ends where its body block ends, usually its closing brace.
      return getBodyBlock().getLastNonWhitespaceToken();
    }
    
    /**
     * @see XASTNode#getHighlightPosition()
     **/
    public final INodeLocation getHighlightPosition()
    {
        // Highlights only the "catch" keyword, not the whole clause.
        return getCatchKeyword().getHighlightPosition();
    }

    ////////////////////////
    // MessageLog功能
    ////////////////////////

    public final String getOutputString()
    {
        return "catch"; //$NON-NLS-1$
    }

  /**
   * Catch clause body.<br>
   * @see IXCatchClause#getBody()
   */
  @Override
  public IXBlock getBody(){
      // Satisfies the interface's IXBlock return type by delegating to getBodyBlock, so both
      // accessors return the same cached block.
      return getBodyBlock();
  }
}
