/*
 * Leaf keyword node with node type -116 that is visited as one token with no children. Its parse0
 * consumes no input.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;

public class XSyntaxKeyword extends XKeyword
									implements IExtendedTokenLeaf, ITokenOnLine, IXSyntaxKeyword {

	public XSyntaxKeyword(IXAST xast,  XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
		super(xast, parent, location, is_set_init_valid);
	}
	
	public int getNodeType() {
		return -116;
	}

	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		visitor.visit(this);
		visitor.endVisit(this);
	}

	protected RecordPosition parse0(final XJavaResolver resolver,
			final RecordPosition current_position) {
		// The call is traced and the position returned unchanged, so no text is consumed.
		traceAccessToRemovedMethod();
		return current_position;
	}
}
