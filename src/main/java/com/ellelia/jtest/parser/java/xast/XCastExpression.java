/*
 * Models a Java cast such as (Dog) dog as a node that wraps the JDT CastExpression and keeps the
 * two parenthesis tokens, the cast type and the operand expression. parse1 reads these in source
 * order: "(" then Type then ")" then Expression. Each valid parenthesis gets the cast's resolved
 * type binding. The type and operand nodes are created lazily from the JDT children through the
 * owning XAST and then cached. The comment-bearing type lists are built once under a lock, and
 * visitors walk the children in the same source order as parsing.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.NodeLocation;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.exception.UnexpectedParseException;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.java.xast.acceptors.IParenthesisAcceptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.CastExpression;

/**
 * XCastExpression<br>
 *  CastExpression:<br>
 *  <b>[TOKENS]</b>"("</b>
 *      &nbsp;&nbsp;&nbsp;&nbsp;Type
 *  <b>[TOKENS]</b>")"</b>
 *      &nbsp;&nbsp;&nbsp;&nbsp;Expression
 *
 *  双括号例: (((Dog)dog)).bark()
 *      最外面scope是XParenthesizedExpression
 *      而里面的括号则是此XCastExpression的Open和Close XParenthesis
 * <br>
 */
public class XCastExpression
    extends XExpression
    implements IXCastExpression, IParenthesisAcceptor
{
    ///////////////////////////////
    // 实例变量
    //////////////////////////////
    private XParenthesis _openParenthesis;
    /**
     * Set by parse1 or through the acceptor setters; setCloseParenthesis requires _openParenthesis
     * to be set already.
     */
    private XParenthesis _closeParenthesis;
    /**
     * Null until initType runs on first getType call, after which the same node is returned.
     */
    private XType _type = null;
    private XExpression _expression = null;
    /**
     * Volatile so the double-checked locking in the two list getters publishes a fully built list
     * to other threads.
     */
    private volatile List<XType> _typeWithComment;
    private volatile List<XType> _typeWithCommentAndWhitespaces;

    //////////////////////////////
    // 构造子
    //////////////////////////////
    XCastExpression( IXAST ast, XASTNode parent, CastExpression cast_exp )
    {
        // Package-private, so only code in this package can build the node around its JDT
        // CastExpression.
        super( ast, parent, cast_exp );
    }

    //////////////////////////////
    // 实现抽象方法
    //////////////////////////////
    public final CastExpression getCastExpression()
    {
        return (CastExpression) getASTNode();
    }

    public int getNodeType()
    {
        return CAST_EXPRESSION;
    }

    /**
     * @see XExpression#accept0( XASTVisitor, IXNode.VisitType )
     **/
    protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
    {
        // If the visitor returns false the children are skipped, but endVisit below still runs, so
        // visit/endVisit calls stay paired.
        boolean visitChildren = visitor.visit( this );
        if( visitChildren )
        {
            // Children are visited in source order: "(", type, ")", operand.
            acceptChild( visitor, getOpenParenthesis(), visit_type );
            acceptChild( visitor, getType(), visit_type );
            acceptChild( visitor, getCloseParenthesis(), visit_type );
            acceptChild( visitor, getExpression(), visit_type );
        }
        visitor.endVisit( this );
    }

    /**
     * 取得 Open Parenthesis 的 XParenthesis
     */
  @Override
    public final XParenthesis getOpenParenthesis()
    {
        return _openParenthesis;
    }

    /**
     * 取得 Close Parenthesis 的 XParenthesis
     */
    @Override
    public final XParenthesis getCloseParenthesis()
    {
        return _closeParenthesis;
    }

  @Override
    public void setOpenParenthesis( XParenthesis openParenthesis )
    {
        // Stores the token only; the pairing with the close parenthesis happens in
        // setCloseParenthesis.
        _openParenthesis = openParenthesis;
    }

    @Override
    public void setCloseParenthesis( XParenthesis closeParenthesis )
    {
      // The close token is stored before the null check, so it stays assigned even when the
      // exception below is thrown.
      _closeParenthesis = closeParenthesis;
      if( _openParenthesis == null )
      {
          throw new UnexpectedParseException( 
              MessageFormat.format(
                  "Error while processing {0} Corresponding open parenthesis is null! probably invalid token postion!",
                  getXCompilationUnit().getFileName() ) );
      }
      // Links the pair both ways so either parenthesis can reach its partner.
      _openParenthesis.setRespondingCloseScope( _closeParenthesis );
      _closeParenthesis.setCorrespondingOpenScope( _openParenthesis );
    }

    /**
     * 取得 Type
     * @see IXCastExpression#getType()
     */
  @Override
    public final XType getType()
    {
        // Lazily resolves the type node first, so callers never see an uninitialised field once
        // the JDT type exists.
        initType();
        return _type;
    }

    public List<XType> getTypeWithComment()
    {
        // Double-checked locking: the unsynchronised read avoids the lock once the list exists,
        // and the second check inside the lock stops two threads from both building it.
        if( _typeWithComment == null )
        {
         synchronized( this )
         {
          if( _typeWithComment == null )
          {
              // The result is the type's leading comments, then the type, then the close
              // parenthesis's leading comments. For example, 1 comment before the type and 2
              // before ")" give a 4-entry list.
              List<XType> typeWithComment = new ArrayList<XType>();
              XType type = getType();
              List<XType> list = type.getLeadingCommentList();
              if( list != null && list.size() > 0 )
              {
                  typeWithComment.addAll( list );
              }
              typeWithComment.add( type );
              list = getCloseParenthesis().getLeadingCommentList();
              if( list != null && list.size() > 0 )
              {
                  typeWithComment.addAll( list );
              }
              // Assigned only after the list is complete, so readers of the volatile field never
              // see a partly filled list.
              _typeWithComment = typeWithComment;
          }
         }
        }
        return _typeWithComment;
    }

    /**
     * 取得Type含註解、空白
     */
    public final List<XType> getTypeWithCommentAndWhitespaces()
    {
        if( _typeWithCommentAndWhitespaces == null )
        {
         synchronized( this )
         {
          if( _typeWithCommentAndWhitespaces == null )
          {
              List<XType> typeWithCommentAndWhitespaces = new ArrayList<XType>();
              XType type = getType();
              // Same layout as getTypeWithComment, but it takes the lists that include whitespace
              // as well as comments.
              List<XType> list = type.getLeadingWhitespaceAndCommentList();
              if( list != null && list.size() > 0 )
              {
                  typeWithCommentAndWhitespaces.addAll( list );
              }
              typeWithCommentAndWhitespaces.add( type );
              list = getCloseParenthesis().getLeadingWhitespaceAndCommentList();
              if( list != null && list.size() > 0 )
              {
                  typeWithCommentAndWhitespaces.addAll( list );
              }
              _typeWithCommentAndWhitespaces = typeWithCommentAndWhitespaces;
          }
         }
        }
        return _typeWithCommentAndWhitespaces;
    }

    private void initType()
    {
        if( _type == null )
        {
            // The XAST maps the JDT type child to its X node, with this cast as parent.
            _type = (XType) getXAST().getXASTNode( this, getCastExpression().getType() );
        }
    }

    /**
     * 取得 Expression
     * @see IXCastExpression#getExpression()
     */
    @Override
    public final XExpression getExpression()
    {
        initExpression();
        return _expression;
    }

    private void initExpression()
    {
        if( _expression == null )
        {
            // Same lazy lookup as initType, for the operand expression.
            _expression = (XExpression) getXAST().getXASTNode( this, getCastExpression().getExpression() );
        }
    }

    /**
     * 依序解析 "(" Type ")" Expression
     **/
    RecordPosition parse1( XJavaResolver resolver, RecordPosition current_position )
      throws InvalidSyntaxException
    {
      // Parse "("
      _openParenthesis = XSymbolParser.parseXParenthesis(resolver, current_position, this, this, true);

      // 括號有效時設定型別綁定
      if(_openParenthesis != null && _openParenthesis.isValid()){
          // The parenthesis is tagged with the binding of the whole cast expression, not of the
          // type inside it.
          _openParenthesis.setTypeBinding( resolveTypeBinding() );
      }

      // Parse type
      current_position = parse( resolver, getType(), _openParenthesis, current_position, null, false, false,-1);

      // Parse ")"
      _closeParenthesis = XSymbolParser.parseXParenthesis(resolver, current_position, this, _openParenthesis, false);

      // 括號有效時設定型別綁定
      if(_closeParenthesis != null && _closeParenthesis.isValid()){
          // The close parenthesis gets the same cast binding as the open one, so both ends report
          // the same type.
          _closeParenthesis.setTypeBinding( resolveTypeBinding() );
      }

      // The operand is parsed after ")" with this cast as its parent, and the returned position is
      // where the next sibling starts.
      current_position = parse(resolver, getExpression(), this, current_position, null, false, false,-1);
      return current_position;
    }

    /**
     * 取得第一個非whitespace token
     */
    @Override
    public IXASTNode getFirstNonWhitespaceToken()
    {
      // The cast always begins at its "(", since nothing can come before it in the syntax.
      return _openParenthesis;
    }

    /**
     * 取得最後一個非whitespace token
     */
    @Override
    public IXASTNode getLastNonWhitespaceToken()
    {
      // The cast ends where its operand ends, so this delegates to the expression's last token and
      // gives null if there is no operand.
      return getExpression()!=null?getExpression().getLastNonWhitespaceToken():null;
    }
    
    /**
     * @see XASTNode#getHighlightPosition()
     **/
    public final INodeLocation getHighlightPosition()
    {
        //只攔(Type)部份; 如果還有xCast(1).intValue(), 則應由Expression處理highlight 'intValue'
        XParenthesis op = getOpenParenthesis();
        XParenthesis cp = getCloseParenthesis();
        // Spans from the start of "(" to the end of ")", covering only the (Type) part.
        return new NodeLocation(op.getStartLine(), op.getStartColumn(), cp.getEndLine(), cp.getEndColumn());
    }

    ////////////////////////
    // MessageLog功能
    ////////////////////////
    public final String getOutputString()
    {
        XType type = getType();
        // The message log shows only the cast type's text, not the operand.
        return type.toString();
    }

}
