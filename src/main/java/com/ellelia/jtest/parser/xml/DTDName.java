/*
 * Leaf node for a declared name, read as a token that may stop at `>` or `,`. It serves entity and
 * notation names and the target of an NDATA reference. parseNode reports a null token through
 * handleException, and checkValidation0 rejects null or blank names.
 */
package com.ellelia.jtest.parser.xml;

import com.google.common.base.Strings;
import com.ellelia.jtest.parser.api.xml.IDTDName;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class DTDName extends DTDNode implements IDTDName {

	private String _name = null;

	DTDName(final ParserRecorder locNode) {
		super(locNode);
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public int getNodeType() {
		return IXMLNodeType.DTD_NAME;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	void accept0(final XMLVisitor visitor) {
		visitor.visit(this);
		visitor.endVisit(this);
	}

	@Override
	final void checkValidation0() throws XMLParseException {
		if (_name == null || _name.trim().length() <= 0) {
			throw new XMLParseException("Invalid DTD name '" + _name + "' on line " + getStartLine());
		}
	}

	@Override
	final boolean parseNode(final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException {
		setStartLocation(currentLocation.getLocation());
		final String name = XMLUtil.parseToken(file_content, currentLocation, new char[] { '>', ',' });
		if (name == null) {
			currentLocation.handleException("Name is not found", true, false);
		}
		setName(name);
		// An empty name leaves the position unchanged; checkValidation0 later rejects it.
		if (!Strings.isNullOrEmpty(name)) {
			currentLocation.getLocation().goToLocation(name);
		}
		return false;
	}

	void setName(final String name) {
		_name = name;
	}

}
