/*
 * Parses a parenthesised DTD group such as `(a, b)` or `(x | y)` into an ordered list of member
 * types. A nested `(` recurses into a new DTDGroupType. parseNode0 advances a copy of the recorder
 * and copies its position back at the end. The separators it meets decide whether the group is a
 * choice or a sequence, which toString uses to rebuild the text. checkValidation1 validates the
 * members in list order.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDGroupType;
import com.ellelia.jtest.parser.api.xml.IDTDType;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class DTDGroupType extends DTDType implements IDTDGroupType {

	private final List<DTDType> _types;
	/**
	 * Null until a separator is parsed, and the last separator wins: in `(a, b | c)` the `,` sets
	 * false and the `|` then sets true.
	 */
	private Boolean _isEnumType = null;

	DTDGroupType(final ParserRecorder locNode) {
		super(locNode);
		_types = new ArrayList<DTDType>();
	}

	@Override
	public int getNodeType() {
		return IXMLNodeType.DTD_GROUP_TYPE;
	}

	public IDTDType[] getTypes() {
		// Each call returns a new array sized to the list, so changing the array does not change
		// the group.
		return _types.toArray(new IDTDType[_types.size()]);
	}

	/**
	 * Throws until a separator has been parsed or setIsEnumType was called. toString depends on
	 * this only for a group of two or more members.
	 */
	public boolean isEnumType() {
		if (_isEnumType == null) {
			throw new IllegalStateException("Enum type was not set");
		}
		return _isEnumType;
	}

	@Override
	public String toString() {
		// A single member never consults isEnumType, so a group with no separator does not throw.
		// For members a, b, c joined by `|` the loop builds "(a |b |c |", and the trim and close
		// give "(a |b |c )".
		char sp = ',';
		if (_types.size() > 1 && isEnumType()) {
			sp = '|';
		}
		final IDTDType[] types = getTypes();
		final StringBuffer str = new StringBuffer("(");
		for (int i = 0; i < types.length; i++) {
			str.append(types[i]).append(" ").append(sp);
		}
		str.deleteCharAt(str.length() - 1);
		str.append(")");
		return str.toString();
	}

	@Override
	void accept0(final XMLVisitor visitor) {
		final boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			acceptChildren(visitor, _types.toArray(new DTDType[_types.size()]));
		}
		visitor.endVisit(this);
	}

	void addType(final DTDType type) {
		// Null members are dropped, so the list only ever holds parsed types.
		if (type != null) {
			_types.add(type);
		}
	}

	@Override
	final void checkValidation1() throws XMLParseException {
		final Iterator<DTDType> iter = _types.iterator();
		while (iter.hasNext()) {
			final XMLNode n = iter.next();
			n.checkValidation();
		}
	}

	@Override
	void parseNode0(final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException, XMLValidationException {
		// All scanning happens on this copy; the real recorder moves only at the final
		// updateLocationNode.
		ParserRecorder subLocation = new ParserRecorder(currentLocation);
		// Steps past the opening `(`.
		subLocation.getLocation().goToNextLocation(file_content);
		// The scan is bounded by the first `>` after the group start. If there is none, ep is -1
		// and the loop body never runs.
		final int ep = file_content.indexOf(">", subLocation.getLocation().getPosition());
		while (subLocation.getLocation().getPosition() < ep) {
			subLocation.getLocation().skipWhitespace(file_content);
			char ch = file_content.charAt(subLocation.getLocation().getPosition());
			DTDType type = null;
			if (ch == '(') {
				type = new DTDGroupType(currentLocation);
				type.setParent(this);
				type.parse(file_content, subLocation, valid_xml_only, optional_node);
			} else {
				// A null result means no member could be built before ep, which ends the group.
				type = DTDType.createDTDType(file_content, subLocation, ep);
				if (type == null) {
					break;
				}
				type.setParent(this);
				type.parse(file_content, subLocation, valid_xml_only, optional_node);
			}
			addType(type);
			subLocation.getLocation().skipWhitespace(file_content);
			ch = file_content.charAt(subLocation.getLocation().getPosition());
			// `)` ends the group, and `,` or `|` records its kind and steps past it. Any other
			// character starts the next iteration without a step here.
			if (ch == ')') {
				break;
			} else if (ch == ',' || ch == '|') {
				setIsEnumType(ch == '|');
				subLocation.getLocation().goToNextLocation(file_content);
			}
		}
		currentLocation.updateLocationNode(subLocation);
	}

	void setIsEnumType(final boolean isEnum) {
		_isEnumType = isEnum;
	}

}
