/*
 * Wraps a JDT ForStatement as a node of the extended tree, converting its initializers, optional
 * condition, updaters and body into tree nodes on first request and caching each one. parse1
 * records the for keyword and builds a parenthesized block holding the initializers, condition and
 * updaters. It then parses that block and the body in source order, passing the current position
 * from each step to the next. A visitor receives the keyword, the parenthesized block and the
 * body, so the header expressions are not visited on their own here.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.ILoopStatement;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ForStatement;

public class XForStatement extends XBlockStatement implements ILoopStatement, IXForStatement,
                                                             ISyntaxKeywordAcceptor {

    /**
     * Converted initializer nodes, null until initInitializers fills them on first request and
     * never rebuilt after that.
     */
    private List _initializers;
    private XExpression _optionalConditionExpression = null;
    /**
     * A separate flag is needed because a for header may have no condition, so a null
     * _optionalConditionExpression cannot tell "not looked up yet" from "looked up, nothing
     * there".
     */
    private boolean _isConditionExpressionSet = false;
    private List<IXExpression> _updaters;
    private XSyntaxKeyword _forKeyword;
    private XParenthesizedBlock _parenthesizedScope;
    private XStatement _body = null;
    private List _bodyWithComment;
    private List _bodyWithCommentAndWhitespaces;
    
    XForStatement( IXAST ast, XASTNode parent, ForStatement forstat ){
        super( ast, parent, forstat, LOOP_STATEMENT );
    }
    
    public final ForStatement getForStatement(){
        return ( ForStatement )getASTNode();
    }
    
    public int getNodeType(){
        return FOR_STATEMENT;
    }
    
    /**
     * Children are visited only when visit returns true, but endVisit runs either way.
     */
    protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type ){
        if( visitor.visit( this ) ){
            acceptChild( visitor, getForKeyword(), visit_type );
            acceptChild( visitor, getParenthesizedBlock(), visit_type );
            acceptChild( visitor, getBody(), visit_type );
        }
        visitor.endVisit( this );
    }

    public final XSyntaxKeyword getForKeyword() {
        return _forKeyword;
    }

    /**
     * Stores the given keyword as the for keyword, replacing any earlier one; parse1 also assigns
     * this field from the keyword parser's return value.
     */
    public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
        _forKeyword = syntaxKeyword;
    }
    
    public final List initializers(){
        initInitializers();
        return _initializers;
    }
    
    private void initInitializers(){
        if( _initializers == null ){
            _initializers = getXAST().getXASTNodeList( this, getForStatement().initializers() );
        }
    }
    
    public final XExpression getExpression(){
        initExpression();
        return _optionalConditionExpression;
    }
    
    /**
     * The flag, not the field, marks the lookup as done, so a null result is kept and the lookup
     * is not repeated.
     */
    private void initExpression(){
        if( !_isConditionExpressionSet ){
            _optionalConditionExpression = (XExpression)getXAST().getXASTNode(
                this, getForStatement().getExpression() );
            _isConditionExpressionSet = true;
        }
    }
    
    public final List<IXExpression> updaters(){
        initUpdaters();
        return _updaters;
    }
    
    private void initUpdaters(){
        if( _updaters == null ){
            _updaters = getXAST().getXASTNodeList( this, getForStatement().updaters() );
        }
    }
    
    public final XStatement getBody(){
        initBody();
        return _body;
    }
    
    /**
     * Built once and cached, so later changes to the body's leading comments do not show here.
     * Leading comments are added only when the body is not a BLOCK. The body itself is
     * always the last element.
     */
    public final List getBodyWithComment() {
        if( _bodyWithComment == null ) {
            _bodyWithComment = new ArrayList();
            
            XStatement for_body = getBody();
            if( for_body.getNodeType() != BLOCK ) {
                List list = for_body.getLeadingCommentList();
                if( list != null && list.size() > 0 ) {
                    _bodyWithComment.addAll( list );
                }
            }
            _bodyWithComment.add( for_body );
        }
        return _bodyWithComment;
    }
    
    /**
     * Built like getBodyWithComment but from the body's leading whitespace and comments, again
     * only for a non-BLOCK body with the body last, and cached in its own field.
     */
    public final List getBodyWithCommentAndWhitespaces() {
        if( _bodyWithCommentAndWhitespaces == null ) {
            _bodyWithCommentAndWhitespaces = new ArrayList();
            
            XStatement for_body = getBody();
            if( for_body.getNodeType() != BLOCK ) {
                List list = for_body.getLeadingWhitespaceAndCommentList();
                if( list != null && list.size() > 0 ) {
                    _bodyWithCommentAndWhitespaces.addAll( list );
                }
            }
            _bodyWithCommentAndWhitespaces.add( for_body );
        }
        return _bodyWithCommentAndWhitespaces;
    }
    
    /**
     * Converts the JDT body once and keeps it for getBody and both body lists.
     */
    private void initBody(){
        if( _body == null ){
            _body = (XStatement)getXAST().getXASTNode( this, getForStatement().getBody() );
        }
    }
    
    /**
     * Used when parse1 has not set the block: builds it through XFactory and fills it from the
     * header parts, which triggers their conversion. Once parse1 has assigned the field, the block
     * from parse1 is returned instead.
     */
    public final XParenthesizedBlock getParenthesizedBlock(){
        if( _parenthesizedScope == null ){
            _parenthesizedScope = XFactory.createParenthesizedBlock( getXAST(), this );
            
            _parenthesizedScope.setForStatementInitializer( initializers() );
            _parenthesizedScope.setExpression( getExpression() );
            _parenthesizedScope.setForStatementUpdater( updaters() );
        }
        return _parenthesizedScope;
    }
    
    RecordPosition parse1( XJavaResolver resolver, RecordPosition current_position )
        throws InvalidSyntaxException{
        // The keyword parser receives this node as both parent and keyword acceptor, and its
        // result becomes the for keyword.
        _forKeyword = XKeywordParser.parseXSyntaxKeyword( 
            resolver, current_position, this, this, "for" );

        // The block's location starts and ends at the position after current_position, with length
        // 1; the header parts are attached before the block is parsed.
        _parenthesizedScope = new XParenthesizedBlock( getXAST(), this, 
            new XNodeLocation( current_position.getNextPosition(), false,
                 current_position.getNextPosition(), false, 1, false ) );

        _parenthesizedScope.setForStatementInitializer( initializers() );
        _parenthesizedScope.setExpression( getExpression() );
        _parenthesizedScope.setForStatementUpdater( updaters() );
        
        // The field is now set, so getParenthesizedBlock returns the block just built. Each parse
        // call returns the position where it stopped, so the body is parsed from where the header
        // ended and the two calls must stay in this order.
        current_position = parse( resolver, getParenthesizedBlock(), this, 
            current_position, null, false, true, -1 );
        
        current_position = parse( resolver, getBody(), this, 
            current_position, null, false, false, -1 );

        return current_position;
    }

    public IXASTNode getFirstNonWhitespaceToken(){
        return _forKeyword;
    }

    /**
     * Delegates to the body, which is the last part of a for statement's source.
     */
    public IXASTNode getLastNonWhitespaceToken(){
        return getBody().getLastNonWhitespaceToken();
    }
    
    public final INodeLocation getHighlightPosition(){
        return getForKeyword().getHighlightPosition();
    }
    
    public final String getOutputString(){
        return "for"; //$NON-NLS-1$
    }
}
