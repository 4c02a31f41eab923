/*
 * Tree node for a Java synchronized statement built on a JDT SynchronizedStatement. The lock
 * expression and the body are looked up from the JDT node on first use and cached. parse1 parses,
 * in order, the keyword, the parenthesized lock expression and the body from one advancing
 * position, and accept0 visits the same three children in that order. The keyword is set only by
 * parse1 or setSynchronizedKeyword.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISynchronizedKeywordAcceptor;

import org.eclipse.jdt.core.dom.SynchronizedStatement;

public class XSynchronizedStatement extends XBlockStatement
									implements IXSynchronizedStatement, ISynchronizedKeywordAcceptor {

	XSynchronizedStatement(IXAST ast, XASTNode parent, SynchronizedStatement sstat) {
		super(ast, parent, sstat, OTHER_STATEMENT);
	}
	
	public final XBlock getBody_2() {
		initBody();
		return _body;
	}

	public final XExpression getExpression() {
		initExpression();
		return _expression;
	}

	public final INodeLocation getHighlightPosition() {
		XSynchronizedStatementKeyword xSynchronizedStatementKeyword = getSynchronizedStatementKeyword();
		// Before parse1 or setSynchronizedKeyword has run the keyword is null, and the superclass
		// position is used.
		if (xSynchronizedStatementKeyword != null) {
			return getSynchronizedStatementKeyword().getHighlightPosition();
		}
		return super.getHighlightPosition();
	}
	
	public int getNodeType() {
		return SYNCHRONIZED_STATEMENT;
	}

	public final String getOutputString() {
		return "synchronized"; //$NON-NLS-1$
	}

	public final XParenthesizedBlock getParenthesizedBlock() {
		// Built here only if parse1 has not set it. In both cases its expression is the cached
		// lock expression.
		if (_parenthesizedScope == null) {
			_parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(), this);
			_parenthesizedScope.setExpression(getExpression());
		}
		return _parenthesizedScope;
	}

	public final SynchronizedStatement getSynchronizedStatement() {
		return (SynchronizedStatement)getASTNode();
	}
	public final XSynchronizedStatementKeyword getSynchronizedStatementKeyword() {
		return _synKeyword;
	}
	public void setSynchronizedKeyword(XSynchronizedStatementKeyword synchronizedStatementKeyword) {//设置synkeyword
		this._synKeyword = synchronizedStatementKeyword;
	}
	RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
		// The order matters: keyword, then parentheses, then body, each parsed from where the
		// previous one ended.
		_synKeyword = XKeywordParser.parseXSynchronizedStatementKeyword(
				resolver,
				current_position, this, this);
		// The block is placed at the next position with length 1, the width of "(".
		_parenthesizedScope = new XParenthesizedBlock(getXAST(), this, new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
				"(".length(), false));
		_parenthesizedScope.setExpression(getExpression());
		// start parsing "("
        current_position = parse(resolver,
				getParenthesizedBlock(),
				this,
				current_position, null, false, true, -1);
        current_position = parse(resolver,
				getBody_2(),
				this,
				current_position, null, false, false, -1);
		
		return current_position;
	}
	

    public IXASTNode getFirstNonWhitespaceToken() {
    	// Null until the keyword has been parsed or set.
    	return _synKeyword;
    }
    
    public IXASTNode getLastNonWhitespaceToken() {
    	return getBody_2().getLastNonWhitespaceToken();
    }
    
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type)
	{
	    // Children are visited only when visit returns true, in source order; endVisit runs either
	    // way.
	    boolean visitChildren = visitor.visit(this);
	    if (visitChildren)
	    {
	      acceptChild(visitor, getSynchronizedStatementKeyword(), visit_type);
	      acceptChild(visitor, getParenthesizedBlock(), visit_type);
	      acceptChild(visitor, getBody_2(), visit_type);
	    }
	    visitor.endVisit(this);
	}
	
    private void initBody() {
    	if (_body == null) {
    		// Resolved once through the tree for the JDT body; later calls reuse _body.
    		_body = (XBlock)getXAST().getXASTNode(this, getSynchronizedStatement().getBody());
    	}
    }
		
    private void initExpression() {
    	if (_expression == null) {
    		_expression = (XExpression)getXAST().getXASTNode(this, getSynchronizedStatement().getExpression());
    	}
    }
    
	private XBlock _body = null;
	private XExpression _expression = null;
	private XSynchronizedStatementKeyword _synKeyword;
	private XParenthesizedBlock _parenthesizedScope;
	public IXBlock getBody() {
		return getBody_2();
	}
}
