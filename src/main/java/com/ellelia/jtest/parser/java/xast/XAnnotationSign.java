/*
 * Represents a single "@" token as a leaf symbol; visitors get visit and endVisit with no
 * children, and parsing consumes nothing.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAnnotationSign;

/**
 * Represents an "@"
 */
public class XAnnotationSign extends XSymbol implements IXAnnotationSign {
	public XAnnotationSign(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
		super(xast, parent, location, is_set_init_valid);
	}

	@Override
	public int getNodeType() {
		// Fixed type code that separates this symbol from other node kinds.
		return -144;
	}

	@Override
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		visitor.visit(this);
		visitor.endVisit(this);
	}

	@Override
	protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
		// The position passes through unchanged, because this symbol consumes no input here.
		traceAccessToRemovedMethod();
		return current_position;
	}
}
