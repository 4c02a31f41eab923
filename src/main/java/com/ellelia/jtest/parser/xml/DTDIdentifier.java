/*
 * Holds one identifier string from a DTD declaration, optionally wrapped in the quote character
 * given at construction. parseNode checks the opening quote, reads the text up to the matching
 * quote and leaves the recorder on the closing quote. checkValidation0 requires both the quote and
 * the id to be non-blank.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDIdentifier;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class DTDIdentifier extends DTDNode implements IDTDIdentifier {

	private final String _quote;
	private String _id = null;

	DTDIdentifier(final String quote, final ParserRecorder locNode) {
		super(locNode);
		_quote = quote;
	}

	public String geQuoteSymbol() {
		return _quote;
	}

	@Override
	public int getNodeType() {
		return IXMLNodeType.DTD_ID;
	}

	@Override
	public String toString() {
		return getId();
	}

	@Override
	void accept0(final XMLVisitor visitor) {
		visitor.visit(this);
		visitor.endVisit(this);
	}

	@Override
	final void checkValidation0() throws XMLParseException {
		if (_quote == null || _quote.trim().length() <= 0) {
			throw new XMLParseException("Invalid quote '" + _quote + "' on line " + getStartLine());
		}
		if (_id == null || _id.trim().length() <= 0) {
			throw new XMLParseException("Invalid id '" + _id + "' on line " + getStartLine());
		}
	}

	String getId() {
		return _id;
	}

	@Override
	boolean parseNode(final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException {
		setStartLocation(currentLocation.getLocation());
		char ch;
		char[] extra_char;
		ch = file_content.charAt(currentLocation.getLocation().getPosition());
		// When a quote is set, the character under the recorder must equal it; a mismatch is
		// reported through handleException.
		if (_quote != null && !_quote.equals(String.valueOf(ch))) {
			currentLocation.handleException("Illegal quote character : " + ch, true, false);
		}
		if (_quote != null) {
			currentLocation.getLocation().goToNextLocation(file_content);
		}
		// The opening character becomes the extra stop character for parseToken; with no quote,
		// null is passed instead.
		extra_char = new char[] { ch };
		if (_quote == null) {
			extra_char = null;
		}
		// This overload receives the position as a plain int, so reading the token does not move
		// the recorder.
		final String token = XMLUtil.parseToken(file_content, currentLocation.getLocation().getPosition(), extra_char, true, true, -1);
		_id = token;
		if (_quote != null) {
			// Moves onto the closing quote that matches the opening character. With no quote, the
			// recorder stays at the start of the token.
			currentLocation.getLocation().skipToChar(file_content, ch);
		}
		return false;
	}

}
