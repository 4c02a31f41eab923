/*
 * Wraps a JDT IfStatement, converting its condition, then statement and optional else statement
 * into tree nodes on first request and caching them. The else statement is wrapped in an
 * XElseStatement that becomes the else body's parent, built either lazily in
 * getOptionalElseStatement or with a computed location in parse1. parse1 records the if keyword,
 * then parses the parenthesized condition, the then statement and any else part in source order,
 * passing the current position from each step to the next.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.IfStatement;

public class XIfStatement extends XBlockStatement implements IXIfStatement, ISyntaxKeywordAcceptor {

    private XExpression _expression = null;
    private XStatement _thenStatement = null;
    private XSyntaxKeyword _ifKeyword;
    /**
     * The converted else branch itself, as opposed to _optionalElseStatement, which wraps it.
     */
    private XStatement _optionalElseStatementBody = null;
    private XElseStatement _optionalElseStatement;
    private XParenthesizedBlock _parenthesizedScope;
    private boolean _isElseIf;
    /**
     * Needed because an if may have no else, so a null body cannot tell "not looked up" from
     * "absent".
     */
    private boolean _isElseStatementSet = false;
    private List _thenStatementWithComment;
    private List _thenStatementWithCommentAndWhitespaces;
    
    XIfStatement( IXAST ast, XASTNode parent, IfStatement ifstat ){
        super( ast, parent, ifstat, COND_STATEMENT );
    }

    public final IfStatement getIfStatement(){
        return ( IfStatement )getASTNode();
    }
    
    public int getNodeType(){
        return IF_STATEMENT;
    }
    
    /**
     * Each child is checked for null and accepted over ALL_AREA, in keyword, condition, then and
     * else order; endVisit runs even when visit declines the children.
     */
    protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type ){
        if( visitor.visit( this ) ){
            XASTNode child = getIfKeyword();
            if( child != null ){
                child.accept( visitor, visit_type, IXNode.ALL_AREA );
            }
            child = getParenthesizedBlock();
            if( child != null ){
                child.accept( visitor, visit_type, IXNode.ALL_AREA );
            }
            child = getThenStatement();
            if( child != null ){
                child.accept( visitor, visit_type, IXNode.ALL_AREA );
            }
            child = getOptionalElseStatement();
            if( child != null ){
                child.accept( visitor, visit_type, IXNode.ALL_AREA );
            }
        }
        visitor.endVisit( this );
    }
    
    final void setIsElseIf( boolean isElseIf ){
        _isElseIf = isElseIf;
    }
    
    public final boolean isElseIfStatement(){
        return _isElseIf;
    }

    /**
     * Builds the wrapper only when an else body exists, so with no else this returns null on every
     * call. This fallback location runs from one past this statement's start to its end; for
     * example, an if spanning 10 to 80 gives an else location of 11 to 80. The else body is
     * reparented to the wrapper.
     */
    public final XElseStatement getOptionalElseStatement(){
        if( _optionalElseStatement == null ){
            XStatement else_body = getElseStatementBody();
            if( else_body != null ){
                XNodeLocation nodeLocation = new XNodeLocation();
                nodeLocation.setStartPosition( getLocation().getStartPosition() + 1, false );
                nodeLocation.setEndPosition( getLocation().getEndPosition(), false );
                _optionalElseStatement = new XElseStatement( getXAST(), this, nodeLocation );
           
                _optionalElseStatement.setBody( else_body );
                else_body.setParent( _optionalElseStatement );
            }
        }
        return _optionalElseStatement;
    }

    public final XSyntaxKeyword getIfKeyword() {
        return _ifKeyword;
    }

    public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
        _ifKeyword = syntaxKeyword;
    }
    
    public final IXExpression getExpression(){
        initExpression();
        return _expression;
    }
    
    /**
     * A plain null check is enough here because a JDT if statement always has a condition.
     */
    private void initExpression(){
        if( _expression == null ){
            _expression = (XExpression)getXAST().getXASTNode(
                this, getIfStatement().getExpression() );
        }
    }
    
    public final XStatement getThenStatement(){
        initThenStatement();
        return _thenStatement;
    }

    private void initThenStatement(){
        if( _thenStatement == null ){
            _thenStatement = (XStatement)getXAST().getXASTNode(
                this, getIfStatement().getThenStatement() );
        }
    }

    /**
     * Cached after the first call. Leading comments are taken only when the then statement's node
     * type is not BLOCK, and the statement itself is always last.
     */
    public final List getThenStatementWithComment(){
        if( _thenStatementWithComment == null ) {
            _thenStatementWithComment = new ArrayList();
            
            XStatement then_stat = getThenStatement();
            if( then_stat.getNodeType() != BLOCK ) {
                List list = then_stat.getLeadingCommentList();
                if( list != null && list.size() > 0 ) {
                    _thenStatementWithComment.addAll( list );
                }
            }
            _thenStatementWithComment.add( then_stat );
        }
        return _thenStatementWithComment;
    }
    
    /**
     * Like getThenStatementWithComment but gathers leading whitespace as well as comments, again
     * only for a non-BLOCK then statement, and caches the list in its own field.
     */
    public final List getThenStatementWithCommentAndWhitespaces(){
        if( _thenStatementWithCommentAndWhitespaces == null ) {
            _thenStatementWithCommentAndWhitespaces = new ArrayList();
            
            XStatement then_stat = getThenStatement();
            if( then_stat.getNodeType() != BLOCK ) {
                List list = then_stat.getLeadingWhitespaceAndCommentList();
                if( list != null && list.size() > 0 ) {
                    _thenStatementWithCommentAndWhitespaces.addAll( list );
                }
            }
            _thenStatementWithCommentAndWhitespaces.add( then_stat );
        }
        return _thenStatementWithCommentAndWhitespaces;
    }
    
    public final XStatement getElseStatementBody(){
        initElseStatementBody();
        return _optionalElseStatementBody;
    }
    
    /**
     * The flag keeps a null result for a missing else from being looked up again.
     */
    private void initElseStatementBody(){
        if( !_isElseStatementSet ){
            _optionalElseStatementBody = (XStatement)getXAST().getXASTNode(
                this, getIfStatement().getElseStatement() );
            _isElseStatementSet = true;
        }
    }
    
    /**
     * Used when parse1 has not set the block: creates it through XFactory and gives it only the
     * condition, which triggers its conversion.
     */
    public final XParenthesizedBlock getParenthesizedBlock(){
        if( _parenthesizedScope == null ){
            _parenthesizedScope = XFactory.createParenthesizedBlock( getXAST(), this );

            _parenthesizedScope.setExpression( getExpression() );
        }
        return _parenthesizedScope;
    }

    RecordPosition parse1( XJavaResolver resolver, RecordPosition current_position )
        throws InvalidSyntaxException{
        _ifKeyword = XKeywordParser.parseXSyntaxKeyword( 
            resolver, current_position, this, this, "if" ); //$NON-NLS-1$

        // The block's location starts and ends at the position after current_position, with length
        // 1; the condition is attached before the block is parsed.
        _parenthesizedScope = new XParenthesizedBlock( getXAST(), this, 
            new XNodeLocation( current_position.getNextPosition(), false,
                 current_position.getNextPosition(), false, 1, false ) );
        
        _parenthesizedScope.setExpression( getExpression() );
        
        // The field is already set, so getParenthesizedBlock returns this block; the then
        // statement is then parsed from the position where the block ended.
        current_position = parse( resolver, getParenthesizedBlock(), this, 
            current_position, null, false, true, -1 );
        
        current_position = parse( resolver, getThenStatement(), this, 
            current_position, null, false, false, -1 );

        XStatement else_body = getElseStatementBody();
        if( else_body != null ){
            // The wrapper spans from the position after the then statement to the else body's end,
            // with length end minus start plus 1; for example, next position 40 and body end 55
            // give length 16.
            _optionalElseStatement = new XElseStatement( getXAST(), this, 
                new XNodeLocation( current_position.getNextPosition(), false,
                    else_body.getEndPosition(), true,
                    else_body.getEndPosition() - current_position.getNextPosition() + 1, false ) );

            _optionalElseStatement.setBody( else_body );
            else_body.setParent( _optionalElseStatement );
                    
            // The field is now non-null, so getOptionalElseStatement returns the wrapper just
            // built.
            current_position = parse( resolver, getOptionalElseStatement(), this, 
                current_position, null, false, true, -1 );
        }
        return current_position;
    }

    public IXASTNode getFirstNonWhitespaceToken(){
        return _ifKeyword;
    }

    /**
     * Reads the field directly, so the else part counts only once parse1 or
     * getOptionalElseStatement has created the wrapper; otherwise the then statement's last token
     * is used.
     */
    public IXASTNode getLastNonWhitespaceToken(){
        return _optionalElseStatement != null ? 
            _optionalElseStatement.getLastNonWhitespaceToken() : 
            getThenStatement().getLastNonWhitespaceToken();
    }
    
    public final INodeLocation getHighlightPosition(){
        return getIfKeyword().getHighlightPosition();
    }
    
    public final String getOutputString(){
        return "if"; //$NON-NLS-1$
    }
}
