/*
 * Terminal node for a semicolon token. It has no children, so visiting only calls visit and
 * endVisit, and parse0 consumes nothing because the token's location is fixed when it is
 * constructed.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXSemiColon;

public class XSemiColon extends XSymbol implements IXSemiColon {

	/**
	 * XSemiColon Constructor.
	 */
	public XSemiColon(IXAST xast, XASTNode parent, XNodeLocation location,
			boolean is_set_init_valid) {
		super(xast, parent, location, is_set_init_valid);
	}

	@Override
	public int getNodeType() {
		return -107;
	}

	@Override
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		// The result of visit is ignored, since there are no children to skip, and endVisit always
		// follows.
		visitor.visit(this);
		visitor.endVisit(this);
	}

	@Override
	protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
		// Returns the incoming position unchanged.
		traceAccessToRemovedMethod();
		return current_position;
	}
}
