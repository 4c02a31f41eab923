package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropEntryNameLine;

/**
 * An entry name line
 */
public class XPropEntryNameLine extends XPropEntryLine implements IXPropEntryNameLine {

	XPropEntryNameLine(int startLine, int startOffset) {
		super(startLine, startOffset);
	}

	/**
	 * Return node type or property file entry name line node
	 */
	public int getNodeType() {
		return ENTRY_NAME_LINE;
	}

	/**
	 * IXPropVisitor visit - endVisit call back
	 */ 
	public void accept(XPropVisitor visitor) {
		// The separator is visited before the newline, matching their order in the node chain.
		boolean visitchildren = visitor.visit(this);
		if (visitchildren) {
			acceptChild(visitor, getMultiLineSeparator());
			acceptChild(visitor, getNewLine());
		}
		visitor.endVisit(this);
	}
}
