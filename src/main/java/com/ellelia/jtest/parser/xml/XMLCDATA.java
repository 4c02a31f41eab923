/*
 * Parses a CDATA section at the current location and keeps its full text, markers included, as
 * both the node's data and its string form.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLCDATA;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class XMLCDATA extends XMLNode implements IXMLCDATA {

    private String _data = null;


    XMLCDATA (final ParserRecorder locNode) {
        super (locNode);
    }


    public int getNodeType () {
        return IXMLNodeType.CDATA;
    }

    @Override
    public String toString () {
        return this._data;
    }


    /******************************************
     * Visitor interface methods
     ******************************************/

    @Override
    void accept0 (final XMLVisitor visitor) {
        visitor.visit (this);

        visitor.endVisit (this);
    }


    /******************************************
     * XMLNode interface methods
     ******************************************/

    @Override
    final void checkValidation0 () throws XMLParseException {
        // _data stays null if parseNode did not reach the assignment.
        if (this._data == null) {
            throw new XMLParseException (new StringBuilder ().append ("Missing CDATA on line ").append (getStartLine ()).toString ()); //$NON-NLS-1$
        }
    }

    @Override
    boolean parseNode (final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException {
        setStartLocation (currentLocation.getLocation ());

        // Reads exactly as many characters as the opening marker has, so the startsWith test
        // amounts to a full match.
        final String startstr = file_content.substring (currentLocation.getLocation ().getPosition (), currentLocation.getLocation ().getPosition () + "<![CDATA[".length ()); //$NON-NLS-1$
        if ( !startstr.startsWith ("<![CDATA[")) { //$NON-NLS-1$
            currentLocation.handleException ("Illegal open tag character in <![CDATA[ ..]]> : " + startstr, true, false); //$NON-NLS-1$
        }
        // The end marker is searched for from the section start; the data runs from there through
        // the end of ]]>.
        final int ep = file_content.indexOf ("]]>", currentLocation.getLocation ().getPosition ()); //$NON-NLS-1$
        if (ep == -1) {
            currentLocation.handleException ("Cannot find end tag in <![CDATA[ ..]]>", true, false); //$NON-NLS-1$
        }
        // For <![CDATA[x]]> at position 0, ep is 10 and the data is characters 0 to 13, which is
        // the whole section.
        this._data = new String (file_content.substring (currentLocation.getLocation ().getPosition (), ep + "]]>".length ())); //$NON-NLS-1$
        // The shared location is then moved using the stored data.
        currentLocation.getLocation ().goToLocation (this._data);
        return false;
    }

}
