/*
 * Wraps a JDT ConditionalExpression, fetching the condition, then and else child nodes from the
 * XAST on first access and caching them. parse1 consumes the condition, the question mark, the
 * then branch, the colon and the else branch in source order. It stores the two symbol nodes and
 * gives them the whole expression's resolved type binding. Visiting follows the same order, and
 * the first and last tokens come from the condition and else branch.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.java.xast.acceptors.IColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IQuestionMarkAcceptor;

import org.eclipse.jdt.core.dom.ConditionalExpression;

/**
 * Extended org.eclipse.jdt.ConditionalExpression class.
 */
public class XConditionalExpression extends XExpression implements IXConditionalExpression, IColonAcceptor, IQuestionMarkAcceptor{

	/**
	 * Each child stays null until its getter first runs, and then holds the node fetched from the
	 * XAST.
	 */
	private XExpression _conditionExpression = null;
	private XExpression _thenExpression = null;
	private XExpression _elseExpression = null;
	
	/**
	 * Set during parse1 or through the acceptor setters used by the symbol parser.
	 */
	private XQMark _qmark;
	private XColon _colon;
	
	XConditionalExpression(IXAST ast, XASTNode parent, ConditionalExpression cexp){
		super(ast, parent, cexp);
	}
	
	public final ConditionalExpression getConditionalExpression() {
		return (ConditionalExpression) getASTNode();
	}
	
	@Override
	public int getNodeType() {
		return CONDITIONAL_EXPRESSION;
	}
	
	@Override
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type){
		
		boolean visitChildren = visitor.visit(this);
		
		if (visitChildren){
			acceptChild(visitor, this.getExpression(), visit_type);
			acceptChild(visitor, this.getQMark(), visit_type);
			acceptChild(visitor, this.getThenExpression(), visit_type);
			acceptChild(visitor, this.getColon(), visit_type);
			acceptChild(visitor, this.getElseExpression(), visit_type);
		}
		
		visitor.endVisit(this);
	}
	
	@Override
	public final XQMark getQMark(){
		return _qmark;
	}
	
	@Override
	public void setQuestionMark(XQMark questionMark){
		_qmark = questionMark;
	}
	
	@Override
	public final XColon getColon(){
		return _colon;
	}
	
	@Override
	public void setColon(XColon colon){
		_colon = colon;
	}
	
	@Override
	public final XExpression getExpression() {
		this.initExpression();
		return _conditionExpression;
	}

	private void initExpression(){
		if (_conditionExpression == null){
			_conditionExpression = (XExpression) this.getXAST().getXASTNode(this, this.getConditionalExpression().getExpression());
		}
	}

	@Override
	public final XExpression getThenExpression() {
		this.initThenExpression();
		return _thenExpression;
	}
	
	private void initThenExpression(){
		if (_thenExpression == null){
			_thenExpression = (XExpression) this.getXAST().getXASTNode(this, this.getConditionalExpression().getThenExpression());
		}
	}

	@Override
	public final XExpression getElseExpression() {
		this.initElseExpression();
		return _elseExpression;
	}
	
	private void initElseExpression(){
		if (_elseExpression == null){
			_elseExpression = (XExpression) this.getXAST().getXASTNode(this, this.getConditionalExpression().getElseExpression());
		}
	}
	
	@Override
	RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException{
		// Each parse call returns the advanced position, so the symbol parsers start right after
		// the preceding operand.
		current_position = this.parse(resolver, this.getExpression(), this, current_position, null, false, false, -1);
		
		_qmark = XSymbolParser.parseXQMark(resolver, current_position, this, this);
		// The question mark gets the binding only when it is non-null and valid, while the colon
		// needs only to be non-null.
		if (_qmark != null && _qmark.isValid()) {
			_qmark.setTypeBinding(this.resolveTypeBinding());
		}
		
		current_position = this.parse(resolver, this.getThenExpression(), this, current_position, null, false, false, -1);
		
		_colon = XSymbolParser.parseXColon(resolver, current_position, this, this);
		if (_colon != null) {
			_colon.setTypeBinding(this.resolveTypeBinding());
		}
		
		current_position = this.parse(resolver, this.getElseExpression(), this, current_position, null, false, false, -1);
		
		return current_position;
	}
	
	public IXASTNode getFirstNonWhitespaceToken(){
		// Delegates to the condition, which comes first in the source.
		return this.getExpression().getFirstNonWhitespaceToken();
	}
	
	public IXASTNode getLastNonWhitespaceToken(){
		// Delegates to the else branch, which ends the expression.
		return this.getElseExpression().getLastNonWhitespaceToken();
	}
}
