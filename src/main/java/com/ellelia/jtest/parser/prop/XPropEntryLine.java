package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.prop.IXPropEntryLine;

/**
 * An entry line. It is base class of:
 *    XPropEntryNameLine - the name part of an entry
 *    XPropEntryValueLine- the value part of an entry
 */
public abstract class XPropEntryLine extends XPropNode implements IXPropEntryLine {

	private boolean _isStartLine;
	private boolean _isEndLine;

	private String _body;
	private IXPropEntryLine _previousLine;
	private IXPropEntryLine _nextLine;
	private XPropNewLine _newline;
	private XPropMultiLineSeparator _separator;

	XPropEntryLine(int startLine, int startOffset) {
		super(startLine, startOffset);
	}

	void setIsStartLine(boolean isStart) {
		_isStartLine = isStart;
	}
	/**
	 * Return true is this entry line is a start line
	 */ 
	public boolean isStartLine() {
		return _isStartLine;
	}

	void setIsEndLine(boolean isEnd) {
		_isEndLine = isEnd;
	}
	/**
	 * Return true if this entry line is an end line
	 */ 
	public boolean isEndLine() {
		return _isEndLine;
	}

	/**
	 * These are logical line links between the lines of one multiline part, separate from the node
	 * chain kept by setNext and setPrevious.
	 */
	void setPrevioueLine(IXPropEntryLine line) {
		_previousLine = line;
	}
	/**
	 * Return the previous entry line.
	 * Only multiline entry can have more than one entry line.
	 * @return null if it does not have a previous line
	 */ 
	public IXPropEntryLine getPreviousLine() {
		return _previousLine;
	}

	void setNextLine(IXPropEntryLine line) {
		_nextLine = line;
	}
	/**
	 * Return the next entry line.
	 * Only multiline entry can have more than one entry line.
	 * @return null if it does not have a next line
	 */ 
	public IXPropEntryLine getNextLine() {
		return _nextLine;
	}

	void setBody(String v) {
		_body = v;
	}
	/**
	 * Return the unescaped string form of the entry line
	 */
	public String getBody() {
		// Unescapes on every call; getEscapedBody returns the stored text.
		return XAbstractParser.loadConvert(_body);
	}
	/**
	 * Return the escaped string form of the entry line
	 */
	public String getEscapedBody() {
		return _body; 
	}
	/**
	 * With a separator, the chain is line, separator, newline; otherwise it is line, newline.
	 * setMultiLineSeparator builds the same chain, so the two setters may be called in either
	 * order.
	 */
	void setNewLine(XPropNewLine nl) {
		_newline = nl;
		if (nl != null) {
			_newline.setParent(this);
			if (_separator != null) {
				setNext(_separator);
				_separator.setPrevious(this);
				_separator.setNext(_newline);
				_newline.setPrevious(_separator);
			} else {
				nl.setPrevious(this);
				setNext(nl);
			}
		}
	}
	public XPropNewLine getNewLine() {
		return _newline;
	}
	public boolean hasNewLine() {
		if (_newline != null) {
			return true;
		}
		return false;
	}
	void setMultiLineSeparator(XPropMultiLineSeparator sep) {
		_separator = sep;
		if (_separator != null) {
			_separator.setParent(this);
			setNext(_separator);
			_separator.setPrevious(this);
			if (_newline != null) {
				_separator.setNext(_newline);
				_newline.setPrevious(_separator);
			}
		}
	}
	public XPropMultiLineSeparator getMultiLineSeparator() {
		return _separator;
	}
	/**
	 * Unescaped body only; the separator and newline are not included.
	 */
	public String toString() {
		return getBody();
	}
}
