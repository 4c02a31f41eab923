package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXArrow;

/**
 * The tag node which stands for the arrow "->".
 */
public class XArrow extends XSymbol implements IXArrow {

	/**
	 * Construct an arrow instance with its position information and validation.
	 * @param xast
	 * @param parent
	 * @param location the position
	 * @param is_set_init_valid set valid=true if the returned valid value is always true; otherwise set valid=false initially
	 */
	public XArrow(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
		// is_set_init_valid is passed unchanged to XSymbol.
		super(xast, parent, location, is_set_init_valid);
	}
	

	/**
	 * @see com.ellelia.jtest.parser.api.IXNode#getNodeType()
	 */
	@Override
	public int getNodeType() {
		return -148;
	}

	
	@Override
	void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		// An arrow has no children, so the visit result is ignored and endVisit always follows.
		visitor.visit(this);
		visitor.endVisit(this);
	}

}
