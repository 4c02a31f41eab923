/*
 * Leaf keyword node for the "synchronized" of a synchronized statement, which gets it through
 * XKeywordParser. It reports node type -129, and its visitor gets only visit and endVisit.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatementKeyword;

public class XSynchronizedStatementKeyword extends XKeyword
									implements IExtendedTokenLeaf, ITokenOnLine, IXSynchronizedStatementKeyword {

	public XSynchronizedStatementKeyword(IXAST xast,  XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
		super(xast, parent, location, is_set_init_valid);
	}
	
	public int getNodeType() {
		return -129;
	}

	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		visitor.visit(this);
		visitor.endVisit(this);
	}

	protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
		// No parsing happens here: the call is traced and the position is returned unchanged.
		traceAccessToRemovedMethod();
		return current_position;
	}
}
