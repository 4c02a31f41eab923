/*
 * Wraps a JDT yield statement as a node in this tree, holding three children: the yield keyword,
 * the yielded expression and the closing semicolon. parse0 reads them from the current source
 * position in that order, passing the node itself to the keyword and semicolon parsers, while the
 * expression node is fetched lazily from the tree on first use. accept0 then walks the same three
 * children.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.YieldStatement;

public class XYieldStatement extends com.ellelia.jtest.parser.java.xast.XStatement implements IXYieldStatement, ISyntaxKeywordAcceptor, ISemiColonAcceptor {
	/**
	 * Filled lazily from the JDT expression by initExpression and cached once non-null.
	 */
	private XExpression _expression = null;
	
	private XSyntaxKeyword _yieldKeyword;
	private XSemiColon _semiColon;

	XYieldStatement(IXAST ast, com.ellelia.jtest.parser.java.xast.XASTNode parent, YieldStatement yieldStatement) {
		super(ast, parent, yieldStatement);
	}

	public final YieldStatement getYieldStatement() {
		return (YieldStatement)getASTNode();
	}

	public IXSyntaxKeyword getYieldKeyword() {
		return _yieldKeyword;
	}
	
	@Override
	public IXSemiColon getSemiColon() {
		return _semiColon;
	}
	
	@Override
	public IXExpression getExpression() {
		initExpression();
		return _expression;
	}
	
	private void initExpression() {
		if (_expression == null) {
			// If the lookup returns null, the field stays null and the lookup runs again on the
			// next call.
			_expression = (XExpression)getXAST().getXASTNode(this, getYieldStatement().getExpression());
		}
	}

	/**
	 * Children are visited in source order: yield keyword, expression, semicolon.
	 */
	@Override
	void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		boolean visitChildren = visitor.visit( this );
		if (visitChildren) {
			acceptChild( visitor, getYieldKeyword(), visit_type );
			acceptChild( visitor, getExpression(), visit_type );
			acceptChild( visitor, getSemiColon(), visit_type );
		}
		visitor.endVisit( this );
	}

	/**
	 * Tokens are parsed in source order, and only the expression parse returns an advanced
	 * position.
	 */
	@Override
	RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
		// The assignment comes after the parser call, so the returned keyword replaces anything
		// addSyntaxKeyword stored during that call.
		_yieldKeyword = XKeywordParser.parseXSyntaxKeyword( resolver, current_position, this, this, "yield" );
		// The semicolon search starts from the position returned here, just past the expression.
		current_position = parse( resolver, getExpression(), this, current_position, null, false, false, -1 );
		// The semicolon's end is not fed back, so the method returns the position after the
		// expression.
		_semiColon = XSymbolParser.parseXSemiColon( resolver, current_position, this, this, false );

		return current_position;
	}

	@Override
	public int getNodeType() {
		return YIELD_STATEMENT;
	}
	
	@Override
	public void setSemiColon(XSemiColon semiColon) {
		_semiColon = semiColon;
	}

	@Override
	public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
		// Each call replaces the stored keyword rather than adding to it, so only the last one is
		// kept.
		_yieldKeyword = syntaxKeyword;
	}
	
}
