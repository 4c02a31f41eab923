/*
 * Holds one property entry as name, operator, value and trailing new line nodes, and threads them
 * into a previous/next chain as the setters are called. The setters must run in the order name,
 * operator, value, new line, because each links only to the piece set before it. The new line is
 * chained only when there is no value, attaching to the operator or else to the name.
 */
package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropEntry;

/**
 * A property entry, composed of entry name, operator, entry value
 * and end-of-line(eol).
 */
public class XPropEntry extends XPropNode implements IXPropEntry {

	private XPropEntryName _name;
	private XPropOperator _operator;
	private XPropEntryValue _value;
	private XPropNewLine _newline;

	XPropEntry(int startLine, int startOffset) {
		super(startLine, startOffset);
	}

	public int getNodeType() {
		return ENTRY;
	}

	/**
	 * @return true if entry name is not defined or blank, otherwise false
	 */
	public boolean isEmptyEntry() {
		// Blank means nothing remains after trim; a name made of two spaces counts as empty.
		return (_name == null || _name.toEntryName().trim().length() == 0);
	}

	void setName(XPropEntryName n) {
		_name = n;
		if (_name != null) {
			_name.setParent(this);
			_name.setPrevious(this);
			setNext(_name);
		}
	}
	void setOperator(XPropOperator sep) {
		_operator = sep;
		if (_operator != null) {
			_operator.setParent(this);
			if (_name != null) {
				_name.setNext(_operator);
				_operator.setPrevious(_name);
			}
		}
	}
	void setValue(XPropEntryValue value) {
		_value = value;
		if (_value != null) {
			_value.setParent(this);
			if (_operator != null) {
				_operator.setNext(_value);
				_value.setPrevious(_operator);
			}
		}
	}
	void setNewLine(XPropNewLine nl) {
		_newline = nl;
		// With a value present the new line is not linked here; for "key=" with no value the
		// operator links straight to the new line.
		if (nl != null && _value == null) {
			if (_operator != null) {
				_operator.setNext(nl);
				nl.setPrevious(_operator);
			} else
			if (_name != null) {
				_name.setNext(nl);
				nl.setPrevious(_name);
			}
		}
	}
	public XPropEntryName getName() {
		return _name;
	}
	public XPropOperator getOperator() {
		return _operator;
	}
	public XPropEntryValue getValue() {
		return _value;
	}
	public XPropNewLine getNewLine() {
		return _newline;
	}
	public String toString() {
		StringBuffer str = new StringBuffer("");
		// The value is emitted only when an operator exists, and the new line is never part of
		// this text.
		if (_name != null) {
			str.append(_name.toString());
			if (_operator != null) {
				str.append(_operator.toString());
				if (_value != null) {
					str.append(_value.toString());
				}
			}
		}
		return str.toString();
	}
	/**
	 * Children are visited in text order: name, operator, value, then new line.
	 */
	public void accept(XPropVisitor visitor) {
		boolean visitchildren = visitor.visit(this);
		if (visitchildren) {
			acceptChild(visitor, getName());
			acceptChild(visitor, getOperator());
			acceptChild(visitor, getValue());
			acceptChild(visitor, getNewLine());
		}
		visitor.endVisit(this);
	}
}
