/*
 * Base class for SYSTEM and PUBLIC external references. A subclass's parseNode0 reads its own part
 * first. parseNode then tries to read an optional trailing URI value, and postParseNode records
 * the end location. Validation checks the keyword before it hands over to the subclass's
 * checkValidation1.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDExternalReference;
import com.ellelia.jtest.parser.api.xml.IDTDKeyword;
import com.ellelia.jtest.parser.api.xml.IDTDValue;
import com.ellelia.jtest.parser.api.xml.IXMLLeafNode;

import org.w3c.dom.Node;

public abstract class DTDExternalReference extends DTDNode implements IDTDExternalReference {

	/**
	 * Package-private so that subclasses can fill it in parseNode0; checkValidation0 requires it.
	 */
	DTDKeyword _keyword = null;
	DTDValue _uriRef = null;

	DTDExternalReference(final ParserRecorder locNode) {
		super(locNode);
	}

	public IDTDKeyword getKeyword() {
		return _keyword;
	}

	public IDTDValue getURIReference() {
		return _uriRef;
	}

	@Override
	final void checkValidation0() throws XMLParseException {
		if (_keyword == null) {
			throw new XMLParseException("Missing DTD keyword on line " + getStartLine());
		}
		_keyword.checkValidation();
		// Subclass checks run only after the keyword has passed its own check.
		checkValidation1();
	}

	abstract void checkValidation1() throws XMLParseException;

	@Override
	final boolean parseNode(final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException, XMLValidationException {
		parseNode0(file_content, currentLocation, valid_xml_only, optional_node);
		// A snapshot is taken before the optional URI. If the value parser throws, _uriRef is
		// reset to null and the recorder is restored, so a failed attempt leaves the position
		// where parseNode0 left it.
		final ParserRecorder endLocation = currentLocation.cloneRecorder();
		try {
			_uriRef = new DTDValue(currentLocation);
			_uriRef.setParent(this);
			_uriRef.parse(file_content, currentLocation, valid_xml_only, optional_node);
		} catch (XMLParseException | XMLValidationException e) {
			_uriRef = null;
			currentLocation.updateLocationNode(endLocation);
		}
		return false;
	}

	abstract boolean parseNode0(final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException, XMLValidationException;

	@Override
	final void postParseNode(final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException, XMLValidationException {
		// The end location is recorded before the step. The step happens only when a URI was
		// parsed and this node is not an IXMLLeafNode.
		setEndLocation(currentLocation.getLocation());
		if (_uriRef != null && !(this instanceof IXMLLeafNode)) {
			currentLocation.getLocation().goToNextLocation(file_content);
		}
	}

}
