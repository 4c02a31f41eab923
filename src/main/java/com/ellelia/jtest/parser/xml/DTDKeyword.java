/*
 * Leaf node holding a single keyword token read at the current position, such as the NDATA keyword
 * read by DTDNotationReference. parseNode stores the token and positions the recorder by its text.
 * checkValidation0 rejects a null or blank keyword: "   " trims to empty and fails.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDKeyword;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class DTDKeyword extends DTDNode implements IDTDKeyword {

	private String _keyword = null;

	DTDKeyword(final ParserRecorder locNode) {
		super(locNode);
	}

	public String getKeyword() {
		return _keyword;
	}

	@Override
	public int getNodeType() {
		return IXMLNodeType.DTD_KEYWORD;
	}

	@Override
	public String toString() {
		return getKeyword();
	}

	@Override
	void accept0(final XMLVisitor visitor) {
		visitor.visit(this);
		visitor.endVisit(this);
	}

	@Override
	final void checkValidation0() throws XMLParseException {
		if (_keyword == null || _keyword.trim().length() <= 0) {
			throw new XMLParseException("Invalid keyword name '" + _keyword + "' on line " + getStartLine());
		}
	}

	@Override
	boolean parseNode(final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) {
		setStartLocation(currentLocation.getLocation());
		final String keyword = XMLUtil.parseToken(file_content, currentLocation, null);
		setKeyword(keyword);
		// The recorder is positioned by the keyword text. The caller then calls goToNextLocation
		// to step past it, as DTDNotationReference does.
		currentLocation.getLocation().goToLocation(getKeyword());
		return false;
	}

	void setKeyword(final String keyword) {
		_keyword = keyword;
	}

}
