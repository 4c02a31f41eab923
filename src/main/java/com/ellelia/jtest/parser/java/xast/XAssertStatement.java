/*
 * Wraps a JDT assert statement as an extended tree node, pairing its condition and optional
 * message expressions with the assert keyword, colon and semicolon tokens read from the source
 * text. The two expressions are fetched lazily from the owning tree on first access. The tokens
 * are filled in by parse0, either directly or through the acceptor setters. accept0 then walks
 * tokens and expressions in source order. The highlight position and first token both come from
 * the assert keyword, so they rely on parse0 having run.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.IColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.AssertStatement;

/**
 * @see org.eclipse.jdt.core.dom.AssertStatement
 */

public class XAssertStatement extends XStatement implements IXAssertStatement,
		ISemiColonAcceptor, ISyntaxKeywordAcceptor, IColonAcceptor {

	private XExpression _expression = null;
	private XExpression _optionalMessageExpression = null;
	/**
	 * A separate flag is needed because the message may legitimately be null, so null cannot mark
	 * "not yet looked up" as it does for _expression.
	 */
	private volatile boolean _isMessageSet = false;
	private XSyntaxKeyword _assertKeyword = null;
	
	/**
	 * Stays null for an assert without a message, because parse0 only looks for a colon when
	 * getMessage() is non-null.
	 */
	private XColon _optionalColon;
	private XSemiColon _semiColon;

	XAssertStatement(	IXAST ast,
						XASTNode parent,
						AssertStatement assert_stat) {
		super(ast, parent, assert_stat);
	}

	public final AssertStatement getAssertStatement() {
		return (AssertStatement) getASTNode();
	}
	
	public int getNodeType() {
		return ASSERT_STATEMENT;
	}

	public final XSyntaxKeyword getAssertKeyword() {
		return _assertKeyword;
	}

	public final XColon getOptionalColon() {
		return _optionalColon;
	}
	
	public void setColon(XColon colon) {
		_optionalColon = colon;
	}

	public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
		_assertKeyword = syntaxKeyword;
	}

	public final XSemiColon getSemiColon() {
		return _semiColon;
	}

	public void setSemiColon(XSemiColon semiColon) {
		_semiColon = semiColon;
	}
	
	public final XExpression getExpression() {
		initExpression();
		return _expression;
	}

	public final XExpression getMessage() {
		initMessage();
		return _optionalMessageExpression;
	}
	
	public final INodeLocation getHighlightPosition() {
	    return getAssertKeyword().getHighlightPosition();
    }
	
	public final String getOutputString() {
		return  "assert";
	}
	
	protected final void accept0(	XASTVisitor visitor,
							IXNode.VisitType visit_type) {
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			acceptChild(visitor, getAssertKeyword(), visit_type);
			acceptChild(visitor, getExpression(), visit_type);
			// For "assert x > 0 : msg;" this visits keyword, condition, colon, message, semicolon,
			// while "assert x > 0;" skips the middle two.
			if (getMessage() != null) {
				acceptChild(visitor, getOptionalColon(), visit_type);
				acceptChild(visitor, getMessage(), visit_type);
			}
			acceptChild(visitor, getSemiColon(), visit_type );
		}
		visitor.endVisit(this);
	}
	
	protected final RecordPosition parse0(	XJavaResolver resolver, 
						 							RecordPosition current_position) throws InvalidSyntaxException {
		// Each step consumes tokens from current_position onward, so the keyword, condition,
		// optional colon and message, and semicolon must be parsed in this source order.
		_assertKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "assert");
		current_position = parse(resolver, getExpression(), this, current_position, null, false, false, -1);
		if (getMessage() != null) {
			_optionalColon = XSymbolParser.parseXColon(resolver,current_position, this,this);
			if (_optionalColon!=null) {
				// The colon token takes the message expression's resolved type as its type
				// binding.
				_optionalColon.setTypeBinding(getMessage().resolveTypeBinding());
			}
			current_position = parse(resolver, getMessage(), this, current_position, null, false, false, -1);
		}
		_semiColon = XSymbolParser.parseXSemiColon(resolver,current_position,this,this,false);
		return current_position;
	}
	
	/**
	 * @see com.ellelia.jtest.parser.api.IXASTNode#getFirstNonWhitespaceToken()
	 */
	public IXASTNode getFirstNonWhitespaceToken() {
		return _assertKeyword;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.IXASTNode#getLastNonWhitespaceToken()
	 */
	public IXASTNode getLastNonWhitespaceToken() {
		return _semiColon;
	}
	
	private void initMessage() {
		if (!_isMessageSet) {
			// Double-checked locking on this: the volatile flag, written after the field, makes
			// the stored message visible to any thread that reads the flag as true.
			synchronized (this) {
				if(!_isMessageSet) {
					_optionalMessageExpression = (XExpression) getXAST().getXASTNode(this, getAssertStatement().getMessage());
					_isMessageSet = true;
				}
			}
		}
	}

	private void initExpression() {
		// Null marks "not loaded", so a null result from the tree leaves the field unset and the
		// lookup is repeated on the next call.
		if (_expression == null) {
			_expression = (XExpression) getXAST().getXASTNode(this, getAssertStatement().getExpression());
		}
	}


}
