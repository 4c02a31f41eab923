package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;

import org.eclipse.jdt.core.dom.NullLiteral;

/**
 * I represent literal used to represent the <em>null</em> object reference.
 */
public class XNullLiteral extends XExpression implements ILeaf, ITokenOnLine, IXNullLiteral
{
	/**
	 * Instantiates me with another node in control over me.
	 * 
	 * @param xast
	 *            XAST this node to be part of
	 * @param parent
	 *            the parent XASTNode of this node is to report about a parser error in customized XAST
	 * @param null_literal
	 *            JDT NullLiteral node which this node maps
	 */
	XNullLiteral(IXAST xast, XASTNode parent, NullLiteral null_literal)
	{
		super(xast, parent, null_literal);
	}

	/**
	 * @see XASTNode#getNode()
	 */
	public NullLiteral getNullLiteral()
	{
		return (NullLiteral) super.getASTNode();
	}

	/**
	 * @see IXASTNode#getNodeType()
	 */
	@Override
	public int getNodeType()
	{
		return NULL_LITERAL;
	}

	/**
	 * Visits only this node.
	 */
	@Override
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type)
	{
		// The result of visit is ignored because a null literal has no children.
		visitor.visit(this);
		visitor.endVisit(this);
	}

	// Leaf-parsing
	/**
	 * @see com.ellelia.jtest.parser.java.xast.XNode#parse1(XJavaResolver, RecordPosition)
	 */
	@Override
	RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position)
	{
		// A null literal has no inner tokens, so parsing consumes nothing and the position comes
		// back unchanged.
		return current_position; // does nothing
	}
}
