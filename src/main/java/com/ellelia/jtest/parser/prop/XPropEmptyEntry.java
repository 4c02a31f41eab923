/*
 * Node of type EMPTY that stores a raw body string and an optional trailing new line node;
 * setNewLine chains that new line after this node, and accept visits only the new line as a child.
 */
package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropEmptyEntry;

/**
 * Properties empty entry
 */
public class XPropEmptyEntry extends XPropNode implements IXPropEmptyEntry {

	private String _content;
	private XPropNewLine _newline;

	XPropEmptyEntry(int startLine, int startOffset) {
		super(startLine, startOffset);
	}

	void setBody(String c) {
		_content = c;
	}
	public String getBody() {
		return _content;
	}

	void setNewLine(XPropNewLine nl) {
		_newline = nl;
		if (_newline != null) {
			_newline.setPrevious(this);
			setNext(_newline);
		}
	}
	public XPropNewLine getNewLine() {
		return _newline;
	}

	public void accept(XPropVisitor visitor) {
		boolean visitchildren = visitor.visit(this);
		if (visitchildren) {
			acceptChild(visitor, getNewLine());
		}
		visitor.endVisit(this);
	}

	public int getNodeType() {
		return EMPTY;
	}

	/**
	 * Renders as an empty string whatever the body holds.
	 */
	public String toString() {
		return "";
	}
}
