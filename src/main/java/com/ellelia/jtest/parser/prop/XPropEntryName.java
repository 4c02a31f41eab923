package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XPropEntryName extends XPropNode implements IXPropEntryName {

	private final List _names = new ArrayList();

	XPropEntryName(int startLine, int startOffset) {
		super(startLine, startOffset);
	}

	/**
	 *  Return node type or property file entry name node
	 */
	public int getNodeType() {
		return ENTRY_NAME;
	}

	/**
	 * The first line is both start and end and follows this node in the chain. Each later line
	 * takes the end flag from the previous line. It is chained after that line's newline, and only
	 * if that newline exists. Null is ignored.
	 */
	void addEntryName(XPropEntryNameLine n) {
		if (n != null) {
			if (_names.size() == 0) {
				n.setIsStartLine(true);
				n.setIsEndLine(true);
				setNext(n);
				n.setPrevious(this);
			} else {
				n.setIsEndLine(true);
				XPropEntryNameLine pl = (XPropEntryNameLine)_names.get(_names.size() - 1);
				pl.setIsEndLine(false);
				pl.setNextLine(n);
				n.setPrevioueLine(pl);
				XPropNewLine nl = pl.getNewLine();
				if (nl != null) {
					nl.setNext(n);
					n.setPrevious(nl);
				}
			}
			_names.add(n);
			n.setParent(this);
		}
	}
	/**
	 * Return the list of entry name lines
	 */
	public List getEntryNameLines() {
		// The live list is returned.
		return _names;
	}
	/**
	 * Return true if this multiline entry name is in single line.
	 * @return true if there is only one line
	 */
	public boolean isSingleLineEntryName() {
		// An empty name also counts as single-line.
		if (_names.size() <= 1) {
			return true;
		}
		return false;
	}
	/**
	 * Return the number of entry name lines
	 * @return the number of entry name lines
	 */
	public int geEntryNameLineSize() {
		return _names.size();
	}
	/**
	 * Return entry name with unescaped format. 
	 */
	public String toEntryName() {
		return toEntryNameString(false);
	}
	/**
	 * Return entry name with escaped format. 
	 */
	public String toEscapedEntryName() {
		return toEntryNameString(true);
	}
	/**
	 * Line bodies are joined with no separator or newline. Example: lines "a.b" and "c" give
	 * "a.bc".
	 */
	private String toEntryNameString(boolean escaped) {
		StringBuffer name = new StringBuffer("");
		Iterator iter = _names.iterator();
		while (iter.hasNext()) {
			XPropEntryNameLine l = (XPropEntryNameLine)iter.next();
			name.append((escaped) ? l.getEscapedBody() : l.getBody()); 
		}
		return name.toString();
	} 
	/**
	 * Return String representation this node including new lines
	 */
	public String toString() {
		StringBuffer n = new StringBuffer("");
		Iterator iter = _names.iterator();
		while (iter.hasNext()) {
			XPropEntryNameLine nl = (XPropEntryNameLine)iter.next(); 
			n.append(nl.toString());
			if (nl.hasNewLine()) {
				n.append(nl.getNewLine().toString());
			}
		}
		return n.toString();
	}
	/**
	 * IXPropVisitor visit - endVisit call back, visit subnodes if any
	 * Visitor pattern
	 */ 
	public void accept(XPropVisitor visitor) {
		boolean visitchildren = visitor.visit(this);
		if (visitchildren) {
			acceptChildren(visitor, getEntryNameLines());
		}
		visitor.endVisit(this);
	}
}
