/*
 * Wraps a JDT assignment such as "a += b" as an extended tree node holding the left and right
 * operand nodes plus the operator token found in the source. The operands are fetched lazily from
 * the owning tree. The operator exists in two forms: an enum converted on demand from the JDT
 * operator text, and an XOperator token stored by parse1 or setOperator. accept0 visits left side,
 * operator token and right side in source order, and the highlight position relies on that token
 * being set.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.java.xast.acceptors.IOperatorAcceptor;

import org.eclipse.jdt.core.dom.Assignment;

/**
 * @see org.eclipse.jdt.core.dom.Assignment
 */

public class XAssignment extends XExpression implements IXAssignment, IOperatorAcceptor {

	private XExpression _leftHandSide = null;
	private XExpression _rightHandSide = null;
	private XOperator _xop;
	/**
	 * Cached enum form of the operator, derived only from the JDT node and independent of the
	 * parsed _xop token.
	 */
	private IXAssignment.Operator _op;
	
	XAssignment( IXAST ast,
					XASTNode parent,
					Assignment assignment) {
		super(ast, parent, assignment);
	}

	public final Assignment getAssignment() {
		return (Assignment) getASTNode();
	}
	
	public int getNodeType() {
		return ASSIGNMENT;
	}

	public final IXAssignment.Operator getOperator() {
		if (_op == null) {
			// For "x += 1" the JDT operator prints as "+=", which is converted to the matching
			// enum constant once and then reused.
			_op = IXAssignment.Operator.toOperator(getAssignment().getOperator().toString());
		}
		return _op;
	}

	public final XOperator getXOperator() {
		return _xop;
	}

	public void setOperator(XOperator operator) {
		_xop = operator;
	}

	public final XExpression getLeftHandSide() {
		initLeftHandSide();
		return _leftHandSide;
	}

	public final XExpression getRightHandSide() {
		initRightHandSide();
		return _rightHandSide;
	}

	public final INodeLocation getHighlightPosition() {
	    return getXOperator().getHighlightPosition();
    }
	
	protected final void accept0(	XASTVisitor visitor,
							IXNode.VisitType visit_type) {
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			acceptChild(visitor, getLeftHandSide(), visit_type);
			acceptChild(visitor, getXOperator(), visit_type);
			acceptChild(visitor, getRightHandSide(), visit_type);
		}
		visitor.endVisit(this);
	}
	
	final RecordPosition parse1(	XJavaResolver resolver, 
									RecordPosition current_position) throws InvalidSyntaxException {
		// The left operand is parsed first, and the JDT operator text is then looked for at the
		// position after it, before the right operand is parsed.
		current_position = parse(resolver, getLeftHandSide(), this, current_position, null, false, false, -1);
		_xop = XSymbolParser.parseXOperator(resolver,current_position,this,this,getAssignment().getOperator().toString());
		// Only a token that was found and is valid receives the assignment's own resolved type as
		// its binding.
		if (_xop!=null&&_xop.isValid()) {
			_xop.setTypeBinding(resolveTypeBinding());
		}
		current_position = parse(resolver, getRightHandSide(), this, current_position, null, false, false, -1);
		return current_position;
	}
	
	/**
	 * @see com.ellelia.jtest.parser.api.IXASTNode#getFirstNonWhitespaceToken()
	 */
	public IXASTNode getFirstNonWhitespaceToken() {
		// The assignment has no tokens of its own before or after its operands, so its first and
		// last tokens are taken from them.
		return getLeftHandSide().getFirstNonWhitespaceToken();
	}

	/**
	 * @see com.ellelia.jtest.parser.api.IXASTNode#getLastNonWhitespaceToken()
	 */
	public IXASTNode getLastNonWhitespaceToken() {
		return getRightHandSide().getLastNonWhitespaceToken();
	}

	private void initRightHandSide() {
		// Null marks "not loaded", so a null lookup result is retried on every call.
		if (_rightHandSide == null) {
			_rightHandSide = (XExpression) getXAST().getXASTNode(this, getAssignment().getRightHandSide());
		}
	}

	private void initLeftHandSide() {
		if (_leftHandSide == null) {
			_leftHandSide = (XExpression) getXAST().getXASTNode(this, getAssignment().getLeftHandSide());
		}
	}
	
}
