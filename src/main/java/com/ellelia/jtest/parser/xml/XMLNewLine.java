/*
 * Reads one line break at the current position and records whether it was "\r\n", a lone "\r" or
 * "\n", so toString can write back the same characters. A "\r\n" pair becomes a single node by
 * moving the location onto the '\n'. Visiting a newline also visits the document's line node for
 * the line where the break starts. Validation fails if no type was ever set, for example after an
 * illegal character was reported.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLNewLine;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class XMLNewLine extends TextCharacters implements IXMLNewLine {



	// 1 = Windows, 2 = Unix, 3 = Mac, -1 = not set
	private int _newLineType = -1;

	XMLNewLine(final ParserRecorder locNode){
		super(locNode);
	}


	@Override
	public int getNodeType(){
		return IXMLNodeType.NEWLINE;
	}

	public boolean isMac(){
		if( _newLineType == 3 ){
			return true;
		}

		return false;
	}

	public boolean isUnix(){
		if( _newLineType == 2 ){
			return true;
		}

		return false;
	}

	public boolean isWin(){
		if( _newLineType == 1 ){
			return true;
		}

		return false;
	}

	@Override
	public String toString(){
		// Any type other than Unix or Mac, including the unset one, is written as "\r\n".
		if( isUnix() ){
			return "\n";
		} else if( isMac() ){
			return "\r";
		} else {
			return "\r\n";
		}
	}



	@Override
	void accept0(final XMLVisitor visitor){
		visitor.visit( this );

		// The line node is looked up by this newline's start line and visited only if the document
		// has one.
		final XMLLine line = (XMLLine) getDocument().getLine( getStartLine() );
		if( line != null ){
			acceptChild( visitor, line );
		}

		visitor.endVisit( this );
	}

	@Override
	final void checkValidation1() throws XMLParseException{
		if( _newLineType == -1 ){
			throw new XMLParseException("Invalid newline character on line " + getStartLine() );
		}
	}

	@Override
	boolean parseNode(
			final String file_content,
			final ParserRecorder currentLocation,
			final boolean valid_xml_only,
			final Node optional_node) throws XMLParseException{
		setStartLocation( currentLocation.getLocation() );

		final int len = file_content.length();

		// current char should be "\r" or "\n"
		char ch = file_content.charAt( currentLocation.getLocation().getPosition() );
		if( ch == '\r' ){
			if( (currentLocation.getLocation().getPosition() + 1) < len ){
				final char next = file_content.charAt( currentLocation.getLocation().getPosition() + 1 );
				if( next == '\n' ){
					// For "\r\n", this stops on the '\n', so the pair becomes one node of type WIN_NEWLINE.
					currentLocation.getLocation().incrementLocation();
					setNewLineType( WIN_NEWLINE );
					return false;
				}
			}

			// A '\r' not followed by '\n', including one at end of input, is MAC_NEWLINE.
			setNewLineType( MAC_NEWLINE );
		} else if( ch== '\n' ){
			setNewLineType( UNIX_NEWLINE );
		} else {
			// No newline type is set on this path, so the value stays unset and checkValidation1
			// later rejects it.
			currentLocation.handleException( "Illegal newline character : " + ch, true, false );
		}

		return false;
	}

	void setNewLineType( final int nltype ){
		this._newLineType = nltype;
	}

}
