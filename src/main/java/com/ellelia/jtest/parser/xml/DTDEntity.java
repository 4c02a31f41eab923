/*
 * Parses one `<!ENTITY ...>` declaration into a node whose children are an optional `%` symbol, a
 * name, either a SYSTEM/PUBLIC external reference or a literal value, and an optional NDATA
 * notation reference. parseNode walks the shared ParserRecorder from left to right. For each part
 * it creates the child, makes this node its parent and lets the child parse from the current
 * position, so the order of the steps follows the order of the declaration. checkValidation0 and
 * accept0 then work on the same children, and toString rebuilds a space-separated form of them.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDEntity;
import com.ellelia.jtest.parser.api.xml.IDTDExternalReference;
import com.ellelia.jtest.parser.api.xml.IDTDName;
import com.ellelia.jtest.parser.api.xml.IDTDNotationReference;
import com.ellelia.jtest.parser.api.xml.IDTDSymbol;
import com.ellelia.jtest.parser.api.xml.IDTDValue;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class DTDEntity extends DTDNode implements IDTDEntity {

	/**
	 * Set only when the token after `<!ENTITY` is `%`; whether it is set is the whole test in
	 * isParameterEntity.
	 */
	private DTDSymbol _symbol = null;
	private DTDName _name = null;
	/**
	 * parseNode fills exactly one of _externalRef and _value, chosen by whether the token after
	 * the name is SYSTEM or PUBLIC.
	 */
	private DTDExternalReference _externalRef = null;
	private DTDValue _value = null;
	/**
	 * Filled only when an NDATA token follows the reference or value.
	 */
	private DTDNotationReference _notationData = null;

	DTDEntity(final ParserRecorder locNode) {
		super(locNode);
	}

	@Override
	public IDTDName getEntityName() {
		return _name;
	}

	@Override
	public IDTDValue getEntityValue() {
		return _value;
	}

	public IDTDExternalReference getExternalReference() {
		return _externalRef;
	}

	@Override
	public int getNodeType() {
		return IXMLNodeType.ENTITY;
	}

	public IDTDNotationReference getNotationData() {
		return _notationData;
	}

	public IDTDSymbol getSymbol() {
		return _symbol;
	}

	@Override
	public boolean isInternalEntity() {
		// An entity counts as internal when no SYSTEM/PUBLIC reference was parsed, which also
		// holds before parseNode has run.
		if (_externalRef == null) {
			return true;
		}
		return false;
	}

	public boolean isParameterEntity() {
		if (_symbol != null) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// Parts are joined by single spaces, so a declaration with no NDATA part ends with a
		// trailing space.
		final StringBuffer str = new StringBuffer("");
		if (_symbol != null) {
			str.append(getSymbol()).append(" ");
		}
		str.append(getEntityName()).append(" ");
		if (_externalRef != null) {
			str.append(getExternalReference()).append(" ");
		} else {
			str.append(getEntityValue()).append(" ");
		}
		if (_notationData != null) {
			str.append(getNotationData());
		}
		return str.toString();
	}

	@Override
	void accept0(final XMLVisitor visitor) {
		// The visitor's return value decides whether the children are visited, and endVisit runs
		// in either case.
		final boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			acceptChild(visitor, _symbol);
			acceptChild(visitor, _name);
			acceptChild(visitor, _externalRef);
			acceptChild(visitor, _value);
			acceptChild(visitor, _notationData);
		}
		visitor.endVisit(this);
	}

	@Override
	final void checkValidation0() throws XMLParseException {
		// Only the name is mandatory; each other part is validated only if parsing created it.
		if (_name == null) {
			throw new XMLParseException("Missing DTD name on line " + getStartLine());
		}
		_name.checkValidation();
		if (_symbol != null) {
			_symbol.checkValidation();
		}
		if (_externalRef != null) {
			_externalRef.checkValidation();
		}
		if (_value != null) {
			_value.checkValidation();
		}
		if (_notationData != null) {
			_notationData.checkValidation();
		}
	}

	@Override
	boolean parseNode(final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException, XMLValidationException {
		final char ch = file_content.charAt(currentLocation.getLocation().getPosition());
		// The recorder must be on the opening `<`; any other character is reported through
		// handleException.
		if (ch != '<') {
			currentLocation.handleException("Illegal open tag character in <!ENTITY > : " + ch, true, false);
		}
		setStartLocation(currentLocation.getLocation());
		currentLocation.getLocation().goAfterLocation(file_content, "<!ENTITY");
		currentLocation.getLocation().skipWhitespace(file_content);
		String token = XMLUtil.parseToken(file_content, currentLocation, null);
		// A `%` token marks a parameter entity, whose symbol node comes before the name.
		if ("%".equals(token)) {
			_symbol = new DTDSymbol(currentLocation);
			_symbol.setParent(this);
			_symbol.parse(file_content, currentLocation, valid_xml_only, optional_node);
			// Step past where the child stopped and skip blanks, so the next part starts at a
			// non-blank character.
			currentLocation.getLocation().goToNextLocation(file_content);
			currentLocation.getLocation().skipWhitespace(file_content);
		}
		_name = new DTDName(currentLocation);
		_name.setParent(this);
		_name.parse(file_content, currentLocation, valid_xml_only, optional_node);
		currentLocation.getLocation().goToNextLocation(file_content);
		currentLocation.getLocation().skipWhitespace(file_content);
		token = XMLUtil.parseToken(file_content, currentLocation, new char[] { '>' });
		// findExternalRef returns a node only for SYSTEM or PUBLIC; any other token means a
		// literal value follows.
		_externalRef = findExternalRef(currentLocation, token);
		if (_externalRef != null) {
			_externalRef.setParent(this);
			_externalRef.parse(file_content, currentLocation, valid_xml_only, optional_node);
		} else {
			_value = new DTDValue(currentLocation);
			_value.setParent(this);
			_value.parse(file_content, currentLocation, valid_xml_only, optional_node);
			// Only the value branch steps past the child here; DTDExternalReference.postParseNode
			// does its own step when it has parsed a URI.
			currentLocation.getLocation().goToNextLocation(file_content);
		}
		currentLocation.getLocation().skipWhitespace(file_content);
		token = XMLUtil.parseToken(file_content, currentLocation, new char[] { '>' });
		// The NDATA check runs after both branches, and DTDNotationReference re-reads the keyword
		// itself from the current position.
		if ("NDATA".equals(token)) {
			_notationData = new DTDNotationReference(currentLocation);
			_notationData.setParent(this);
			_notationData.parse(file_content, currentLocation, valid_xml_only, optional_node);
			currentLocation.getLocation().skipWhitespace(file_content);
		}
		// Moving to `>` passes over any trailing text the steps above did not consume and leaves
		// the recorder on the closing bracket.
		currentLocation.getLocation().skipToChar(file_content, '>');
		return false;
	}

}
