/*
 * Represents a single "<" or ">" token as a scope symbol; visitors see it as a leaf with visit and
 * endVisit only.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;

/**
 * Represents an angle bracket symbol, "<" or ">".
 */
public class XAngleBracket extends XScopeSymbol implements IXAngleBracket {

	public XAngleBracket(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_open, boolean is_set_init_valid) {
		super(xast, parent, location, is_open, is_set_init_valid);
	}

	@Override
	public int getNodeType() {
		// Fixed type code that separates this node kind from the others.
		return -140;
	}

	@Override
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		visitor.visit(this);
		visitor.endVisit(this);
	}

	@Override
	protected final RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
		// Consumes nothing: the enclosing block creates the bracket through XSymbolParser, so the
		// position comes back unchanged.
		return current_position;
	}
}
