/*
 * Represents a Java return statement built from a JDT ReturnStatement. The "return" keyword and
 * the semicolon come in through acceptor callbacks or parse0, while the returned expression is
 * converted from JDT on first access. parse0 consumes the keyword, then the expression, then the
 * semicolon, and accept0 visits them in that same order. Highlighting and the first and last
 * tokens are all taken from the keyword and semicolon fields, so those should be set first.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.ReturnStatement;

/**
 * Return Statement AST Node
 */
public class XReturnStatement extends XStatement
		implements IXReturnStatement, ISemiColonAcceptor, ISyntaxKeywordAcceptor {
	/**
	 * Stays null for a bare "return;". Because null is a valid result, the flag below, not a null
	 * check, records that the conversion already happened.
	 */
	private XExpression _optionalExpression = null;
	private boolean _isExpressionSet = false;
	
	private XSyntaxKeyword _returnKeyword;
	private XSemiColon _semiColon;

	/**
	 * Constructor.
	 */
	XReturnStatement(IXAST ast, XASTNode parent, ReturnStatement return_stat) {
		super(ast, parent, return_stat);
	}

	public final ReturnStatement getReturnStatement() {
		return (ReturnStatement) getASTNode();
	}

	@Override
	public int getNodeType() {
		return RETURN_STATEMENT;
	}

	// ------------------------------------------------------------------
	// Protected Methods
	// ------------------------------------------------------------------
	@Override
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		if (visitor.visit(this)) {
			// Children are visited as keyword, optional expression, semicolon. endVisit runs even
			// when visit returns false.
			acceptChild(visitor, getReturnKeyword(), visit_type);
			acceptChild(visitor, getExpression(), visit_type);
			acceptChild(visitor, getSemiColon(), visit_type);
		}
		visitor.endVisit(this);
	}

	@Override
	public final XSyntaxKeyword getReturnKeyword() {
		return _returnKeyword;
	}

	@Override
	public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
		// Any keyword delivered here becomes the return keyword; its text is not checked.
		this._returnKeyword = syntaxKeyword;
	}

	@Override
	public final XSemiColon getSemiColon() {
		return _semiColon;
	}

	@Override
	public void setSemiColon(XSemiColon semiColon) {
		this._semiColon = semiColon;
	}
	
	@Override
	public final XExpression getExpression() {
		initExpression();
		return _optionalExpression;
	}

	// ------------------------------------------------------------------
	// Private Methods
	// ------------------------------------------------------------------
	private void initExpression() {
		if (!_isExpressionSet) {
			// For "return;" JDT reports no expression, and the converted value is cached just like
			// a present one.
			_optionalExpression = (XExpression) getXAST().getXASTNode(this, getReturnStatement().getExpression());
			_isExpressionSet = true;
		}
	}
	
	@Override
	protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
        traceAccessToRemovedMethod();
        // The keyword parser is told to expect the text "return" at the current position.
        _returnKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "return");
        // The expression is parsed from the current position, and the returned position becomes
        // the new current position.
        current_position = parse(resolver, getExpression(), this, current_position, null, false, false, -1);
        // The semicolon is parsed at the position reached after the expression, and that same
        // position is what parse0 returns.
        _semiColon = XSymbolParser.parseXSemiColon(resolver, current_position, this, this, false);
        return current_position;
    }

	@Override
	public IXASTNode getFirstNonWhitespaceToken() {
		// The statement's text starts at the return keyword.
		return _returnKeyword;
	}
	
	@Override
	public IXASTNode getLastNonWhitespaceToken() {
		// The statement's text ends at the semicolon.
		return _semiColon;
	}

    @Override
    public final INodeLocation getHighlightPosition() {
		// Highlighting covers only the keyword, not the whole statement.
		return getReturnKeyword().getHighlightPosition();
	}

	@Override
	public final String getOutputString() {
		// Always "return", regardless of the expression.
		return "return";
	}
}
