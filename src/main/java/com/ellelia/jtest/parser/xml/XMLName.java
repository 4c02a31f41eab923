/*
 * Holds a tag or attribute name read from the source and splits it at the first ':' into prefix
 * and local part. parseNode reads one token bounded by the nearest "/>" or ">" and moves the
 * location over it, and validation rejects a null or blank name.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class XMLName extends XMLNode implements IXMLName {

	private String _name = null;

	XMLName( final ParserRecorder locNode ){
		super( locNode );
	}



	public String getLocalName(){
		final String tagName = getName();
		if( tagName == null ){
			return null;
		}

		// Only the first colon splits: "xsl:template" gives local name "template"; with no colon
		// the whole name is returned.
		final int sp = tagName.indexOf( ':' );
		if( sp == -1 ){
			return tagName;
		}

		return (tagName.substring( sp + 1 ));
	}

	@Override
	public String getName(){
		return _name;
	}

	@Override
	public int getNodeType(){
		return IXMLNodeType.XML_NAME;
	}

	public String getPrefix(){
		final String tagName = getName();
		if( tagName == null ){
			return null;
		}

		final int sp = tagName.indexOf( ':' );
		if( sp == -1 ){
			// A name without a colon has no prefix, so null is returned rather than an empty
			// string.
			return null;
		}

		return (tagName.substring( 0, sp ));
	}

	@Override
	public String toString(){
		return (getName());
	}



	@Override
	void accept0(final XMLVisitor visitor){
		visitor.visit( this );
		visitor.endVisit( this );
	}

	@Override
	final void checkValidation0() throws XMLParseException{
		if( _name == null || _name.trim().length() <= 0 ){
			throw new XMLParseException("Invalid name '" + _name + "' on line " + getStartLine() );
		}
	}

	@Override
	final boolean parseNode(
			final String file_content,
			final ParserRecorder currentLocation,
			final boolean valid_xml_only,
			final Node optional_node) throws XMLParseException{
		setStartLocation( currentLocation.getLocation() );

		final int ep = currentLocation.getLocation().indexOf(file_content,
				currentLocation.getLocation().getPosition(),
				new String[] { "/>", ">" });
		// The token read here is limited by the end index found above; if none is found, parsing
		// fails at once instead of leaving the name null.
		final String name = XMLUtil.parseToken( file_content, currentLocation, null, ep );
		if(name == null){
			throw new XMLParseException("Name is not found");
		}
		setName(name);

		currentLocation.getLocation().goToLocation( name );

		return false;
	}

	void setName( final String name ){
		this._name = name;
	}

}
