package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXNullPattern;

import org.eclipse.jdt.core.dom.NullPattern;

/**
 * An expression that indicates a pattern matching is performed against the null reference.
 * 
 */
public class XNullPattern extends XPattern implements IXNullPattern
{
	/**
	 * Instantiates me with another node in control over me.
	 * 
	 * @param xast
	 *            XAST this node belongs to
	 * @param parent
	 *            the parent XASTNode of this node
	 * @param null_literal
	 *            The null pattern JDT node which this node maps
	 */
	XNullPattern(IXAST xast, XASTNode parent, NullPattern null_literal)
	{
		super(xast, parent, null_literal);
	}

	/**
	 * @see com.ellelia.jtest.parser.api.IXNode#getNodeType()
	 */
	@Override
	public int getNodeType()
	{
		return NULL_PATTERN;
	}
	
	/**
	 * Visits only this node.
	 */
	@Override
	void accept0(XASTVisitor visitor, IXNode.VisitType visit_type)
	{
		// The visit result is ignored because this node has no children to descend into.
		visitor.visit(this);
		visitor.endVisit(this);
	}
}
