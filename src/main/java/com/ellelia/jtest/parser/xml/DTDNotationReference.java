/*
 * Parses the `NDATA name` part of an entity declaration into a keyword node followed by a name
 * node. _notationReference is never parsed. It is filled only through setNotationReference, and
 * neither accept0 nor checkValidation0 looks at it. Validation requires the keyword and the name,
 * in that order.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDKeyword;
import com.ellelia.jtest.parser.api.xml.IDTDName;
import com.ellelia.jtest.parser.api.xml.IDTDNotation;
import com.ellelia.jtest.parser.api.xml.IDTDNotationReference;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class DTDNotationReference extends DTDNode implements IDTDNotationReference {

	private DTDKeyword _keyword = null;
	private DTDName _notationName = null;
	private DTDNotation _notationReference = null;

	DTDNotationReference(final ParserRecorder locNode) {
		super(locNode);
	}

	public IDTDKeyword getKeyword() {
		return _keyword;
	}

	@Override
	public int getNodeType() {
		return IXMLNodeType.DTD_NOTATION_REF;
	}

	public IDTDName getNotationName() {
		return _notationName;
	}

	public IDTDNotation getNotationReference() {
		return _notationReference;
	}

	@Override
	public String toString() {
		// StringBuilder prints "null" for missing parts, so a node that has not been parsed prints
		// "null null".
		return new StringBuilder().append(getKeyword()).append(" ").append(getNotationName()).toString();
	}

	@Override
	void accept0(final XMLVisitor visitor) {
		final boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			acceptChild(visitor, _keyword);
			acceptChild(visitor, _notationName);
		}
		visitor.endVisit(this);
	}

	@Override
	final void checkValidation0() throws XMLParseException {
		if (_keyword == null) {
			throw new XMLParseException("Missing DTD keyword on line " + getStartLine());
		}
		_keyword.checkValidation();
		if (_notationName == null) {
			throw new XMLParseException("Missing DTD notation name on line " + getStartLine());
		}
		_notationName.checkValidation();
	}

	@Override
	boolean parseNode(final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException, XMLValidationException {
		setStartLocation(currentLocation.getLocation());
		_keyword = new DTDKeyword(currentLocation);
		_keyword.setParent(this);
		_keyword.parse(file_content, currentLocation, valid_xml_only, optional_node);
		// Step past the keyword and any blanks, so the name starts at the next non-blank
		// character.
		currentLocation.getLocation().goToNextLocation(file_content);
		currentLocation.getLocation().skipWhitespace(file_content);
		_notationName = new DTDName(currentLocation);
		_notationName.setParent(this);
		_notationName.parse(file_content, currentLocation, valid_xml_only, optional_node);
		// The recorder stays where DTDName left it; DTDEntity then skips blanks and scans to `>`.
		return false;
	}

	void setNotationReference(final DTDNotation notation) {
		// The only way to link a parsed DTDNotation to this reference.
		_notationReference = notation;
	}

}
