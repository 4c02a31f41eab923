/*
 * Represents the = between an attribute key and its value. parseNode checks the character at the
 * current location, and checkValidation0 rejects a null or blank name.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLAttributeOperator;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class XMLAttributeOperator extends XMLNode implements IXMLAttributeOperator {


    private String _name = null;

    XMLAttributeOperator (final ParserRecorder locNode) {
        super (locNode);
    }

    public String getName () {
        return this._name;
    }

    public int getNodeType () {
        return IXMLNodeType.ATTRIBUTE_OP;
    }

    @Override
    public String toString () {
        return this._name;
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
        // The name stays null if parseNode never reaches setName, and this check reports that case
        // with the start line.
        if (this._name == null || this._name.trim ().length () <= 0) {
            throw new XMLParseException (new StringBuilder ().append ("Invalid attribute operator \'").append (this._name).append ("\' on line ").append (getStartLine ()).toString ()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    boolean parseNode (final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException {
        // parseNode does not advance the location; XMLAttribute steps past the operator
        // afterwards.
        char op = file_content.charAt (currentLocation.getLocation ().getPosition ());
        if (op != '=') {
            currentLocation.handleException (new StringBuilder ().append ("Illegal attribute operator: ").append (op).toString (), true, false); //$NON-NLS-1$
        }
        setStartLocation (currentLocation.getLocation ());
        // The stored name is the literal = rather than the character read, so getName and toString
        // give = whenever this line is reached.
        setName ("="); //$NON-NLS-1$
        return false;
    }

    final void setName (final String op) {
        this._name = op;
    }

}
