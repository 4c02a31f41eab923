/*
 * Holds the text of one source line as a LINE node attached directly to the document. Its content
 * is assigned by setLineContent rather than read by parseNode, and validation fails if that never
 * happened.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLLine;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

/**
 * Line node (LINE) whose text is set from outside. parseNode reads nothing and leaves the
 * position as it is.
 */
public class XMLLine extends XMLNode implements IXMLLine {

	private String _lineContent = null;

	XMLLine( final XMLDocument doc ){
		// There is no parser recorder for a line, so none is passed to the base node.
		super(null);
		setParent( doc );
	}



	public String getLineContent(){
		return _lineContent;
	}

	@Override
	public int getNodeType(){
		return IXMLNodeType.LINE;
	}

	@Override
	public String toString(){
		return getLineContent();
	}


	@Override
	void accept0(final XMLVisitor visitor){
		visitor.visit( this );
		visitor.endVisit( this );
	}

	@Override
	final void checkValidation0() throws XMLParseException{
		if( _lineContent == null ){
			throw new XMLParseException("Missing line content on line " + getStartLine() );
		}
	}

	@Override
	boolean parseNode(
			final String file_content,
			final ParserRecorder currentLocation,
			final boolean valid_xml_only,
			final Node optional_node){
		return false;
	}

	void setLineContent( final String line ){
		this._lineContent = line;
	}

}
