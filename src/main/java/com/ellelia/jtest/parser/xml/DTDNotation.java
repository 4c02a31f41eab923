/*
 * Parses `<!NOTATION name ...>` into a name followed by either a SYSTEM/PUBLIC external reference
 * or a literal value, and leaves the recorder on the closing `>`. accept0 visits name, reference
 * and value in that order. checkValidation0 requires the name and validates the other parts only
 * when they are present.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDExternalReference;
import com.ellelia.jtest.parser.api.xml.IDTDName;
import com.ellelia.jtest.parser.api.xml.IDTDNotation;
import com.ellelia.jtest.parser.api.xml.IDTDValue;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class DTDNotation extends DTDNode implements IDTDNotation {

	private DTDName _name = null;
	/**
	 * parseNode fills exactly one of _externalRef and _value, based on the token after the name.
	 */
	private DTDExternalReference _externalRef = null;
	private DTDValue _value = null;

	DTDNotation(final ParserRecorder locNode) {
		super(locNode);
	}

	public IDTDExternalReference getExternalReference() {
		return _externalRef;
	}

	public IDTDName getName() {
		return _name;
	}

	@Override
	public int getNodeType() {
		return IXMLNodeType.NOTATION;
	}

	public IDTDValue getValue() {
		return _value;
	}

	public boolean isInternalEntity() {
		// Same rule as in DTDEntity: internal means no SYSTEM/PUBLIC reference was parsed.
		if (_externalRef == null) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// String.valueOf prints "null" for a missing name instead of throwing. A reference gets a
		// trailing space, but a value does not.
		final StringBuffer str = new StringBuffer(String.valueOf(getName())).append(" ");
		if (_externalRef != null) {
			str.append(getExternalReference()).append(" ");
		} else {
			str.append(getValue());
		}
		return str.toString();
	}

	@Override
	void accept0(final XMLVisitor visitor) {
		final boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			acceptChild(visitor, _name);
			acceptChild(visitor, _externalRef);
			acceptChild(visitor, _value);
		}
		visitor.endVisit(this);
	}

	@Override
	final void checkValidation0() throws XMLParseException {
		if (_name == null) {
			throw new XMLParseException("Missing DTD name on line " + getStartLine());
		}
		_name.checkValidation();
		if (_externalRef != null) {
			_externalRef.checkValidation();
		}
		if (_value != null) {
			_value.checkValidation();
		}
	}

	@Override
	boolean parseNode(final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException, XMLValidationException {
		final char ch = file_content.charAt(currentLocation.getLocation().getPosition());
		if (ch != '<') {
			currentLocation.handleException("Illegal open tag character in <!NOTATION > : " + ch, true, false);
		}
		setStartLocation(currentLocation.getLocation());
		currentLocation.getLocation().goAfterLocation(file_content, "<!NOTATION");
		currentLocation.getLocation().skipWhitespace(file_content);
		_name = new DTDName(currentLocation);
		_name.setParent(this);
		_name.parse(file_content, currentLocation, valid_xml_only, optional_node);
		currentLocation.getLocation().goToNextLocation(file_content);
		currentLocation.getLocation().skipWhitespace(file_content);
		final String token = XMLUtil.parseToken(file_content, currentLocation, null);
		// SYSTEM or PUBLIC selects the external reference branch, and any other token means a
		// literal value.
		_externalRef = findExternalRef(currentLocation, token);
		if (_externalRef != null) {
			_externalRef.setParent(this);
			_externalRef.parse(file_content, currentLocation, valid_xml_only, optional_node);
		} else {
			_value = new DTDValue(currentLocation);
			_value.setParent(this);
			// No goToNextLocation follows the value here; the whitespace skip and the scan to `>`
			// below move the recorder on.
			_value.parse(file_content, currentLocation, valid_xml_only, optional_node);
		}
		currentLocation.getLocation().skipWhitespace(file_content);
		currentLocation.getLocation().skipToChar(file_content, '>');
		return false;
	}

}
