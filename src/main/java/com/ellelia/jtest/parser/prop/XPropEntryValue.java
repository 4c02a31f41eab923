package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A entry value
 */
public class XPropEntryValue extends XPropNode implements IXPropEntryValue {

	/**
	 * Value lines and parsed value items are kept in separate lists. accept merges them by start
	 * line.
	 */
	private List _values;
	private List _valueItems;

	XPropEntryValue(int startLine, int startOffset) {
		super(startLine, startOffset);
		_values = new ArrayList();
		_valueItems = new ArrayList();
	}

	public int getNodeType() {
		return ENTRY_VALUE;
	}

	public List getEntryValueItems() {
		return _valueItems;
	}

	/**
	 * The first item is both first and last, and each later item takes the last flag from its
	 * predecessor. Items are not linked into the node chain.
	 */
	void addEntryValueItem(XPropEntryValueItem item) {
		if (item != null) {
			item.setParent(this);
			int size = _valueItems.size();
			if (size == 0) {
				item.setIsFirstItem(true);
				item.setIsLastItem(true);
			} else {
				XPropEntryValueItem pi = (XPropEntryValueItem)_valueItems.get(size - 1);
				item.setIsLastItem(true);
				pi.setIsLastItem(false);
			}
			_valueItems.add(item);
		}
	}

	/**
	 * Same linking as entry name lines: the new line becomes the end and is chained after the
	 * previous line's newline, if it has one.
	 */
	void addEntryValue(XPropEntryValueLine v) {
		if (v != null) {
			if (_values.size() == 0) {
				v.setIsStartLine(true);
				v.setIsEndLine(true);
				setNext(v);
				v.setPrevious(this);
			} else {
				v.setIsEndLine(true);
				XPropEntryValueLine pl = (XPropEntryValueLine)_values.get(_values.size() - 1);
				pl.setIsEndLine(false);
				pl.setNextLine(v);
				v.setPrevioueLine(pl);
				XPropNewLine nl = pl.getNewLine();
				if (nl != null) {
					nl.setNext(v);
					v.setPrevious(nl);
				}
			}
			_values.add(v);
			v.setParent(this);
		}
	}

	/**
	 * Return the list of entry value lines
	 */
	public List getEntryValueLines() {
		return _values;
	}

	/**
	 * Return true if this multiline entry value is in single line.
	 * @return true if there is only one line
	 */
	public boolean isSingleLineEntryValue() {
		if (_values.size() <= 1) {
			return true;
		}
		return false;
	}
	/**
	 * Return the number of entry value lines
	 * @return the number of entry value lines
	 */
	public int getEntryValueLineSize() {
		return _values.size();
	}

	/**
	 * Return the unescaped entry value.
	 * Multiline separators and line separators are removed from the return string.
	 */
	public String toEntryValue() {
		return toEntryValueString(false, false);
	}

	/**
	 * Return the unescaped entry value,
	 * keeping multiline separators and line separators.
	 */
	public String toEntryValueWithNewLine() {
		return toEntryValueString(false, true);
	}

	/**
	 * Return the escaped entry value.
	 * Multiline separators and line separators are removed from the return string.
	 */
	public String toEscapedEntryValue() {
		return toEntryValueString(true, false);
	}

	/**
	 * Return the escaped entry value,
	 * keeping multiline separators and line separators.
	 */
	public String toEscapedEntryValueWithNewLine() {
		return toEntryValueString(true, true);
	}

	/**
	 * With nl false, only line bodies are joined. With nl true, each line's separator and newline
	 * follow its body.
	 */
	public String toEntryValueString(boolean escaped, boolean nl) {
		StringBuffer value = new StringBuffer("");
		Iterator iter = _values.iterator();
		while (iter.hasNext()) {
			XPropEntryValueLine l = (XPropEntryValueLine)iter.next();
			value.append((escaped) ? l.getEscapedBody() : l.getBody()); 
			XPropMultiLineSeparator msep = l.getMultiLineSeparator(); 
			XPropNewLine vnl = l.getNewLine();
			// A separator ending at or past the newline's start column means the newline is
			// treated as absent. Only the separator is then emitted, never both.
			if (msep != null && vnl != null && (msep.getEndColumn() >= vnl.getStartColumn())) {
				// if there is a multiline separator like: "My value \".
				// in this case, There is not newline after value.
				vnl = null;
			}
			if (nl && msep != null) {
				value.append(msep.getSeparator());
			}
			if (nl && vnl != null) {
				value.append(vnl.getNewLine());
			}
		}
		return value.toString();
	}

	// @see java.lang.Object#toString()
	public String toString() {
		StringBuffer v = new StringBuffer("");
		Iterator iter = _values.iterator();
		while (iter.hasNext()) {
			XPropEntryValueLine vl = (XPropEntryValueLine)iter.next();
			v.append(vl.toString());
			XPropMultiLineSeparator msep = vl.getMultiLineSeparator(); 
			XPropNewLine vnl = vl.getNewLine();
			if (msep != null && vnl != null && (msep.getEndColumn() >= vnl.getStartColumn())) {
				// if there is a multiline separator like: "My value \".
				//   in this case, There is not newline after value.
				vnl = null;
			}
			if (msep != null) {
				v.append(msep.getSeparator());
			}
			if (vnl != null) {
				v.append(vnl.getNewLine());
			}
		}
		return v.toString();
	}

	public void accept(XPropVisitor visitor) {
		boolean visitchildren = visitor.visit(this);
		if (visitchildren) {
			Iterator line_iter = getEntryValueLines().iterator();
			List itemList = getEntryValueItems();
			// Items whose start line is on or before a line's start line are visited before that
			// line. Example: items and lines on lines 4 and 5 are visited as item 4, line 4, item
			// 5, line 5.
			XPropEntryValueItem[] items = (XPropEntryValueItem[]) itemList.toArray(new XPropEntryValueItem[itemList.size()]);
			int i = 0;
			while (line_iter.hasNext()) {
				XPropEntryValueLine line = (XPropEntryValueLine)line_iter.next();
				while (i < items.length && items[i].getStartLine() <= line.getStartLine()) {
					acceptChild(visitor, items[i]);
					++i;
				}
				acceptChild(visitor, line);
			}
		}
		visitor.endVisit(this);
	}
}
