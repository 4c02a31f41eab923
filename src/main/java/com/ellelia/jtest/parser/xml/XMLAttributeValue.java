/*
 * Reads an attribute value at the current location and records whether its quotes are missing. A
 * value opened by ' or " runs to the matching quote. It does not when a < comes before that quote
 * or when no quote is found before the end of the tag. An unquoted value runs to the first blank,
 * line break or quote. The stored text starts after any opening quote and ends where the scan
 * stopped.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class XMLAttributeValue extends XMLNode implements IXMLAttributeValue {


    private String _name = null;
    private boolean _isMissingOpenQuote = false;
    private boolean _isMissingEndQuote = false;

    XMLAttributeValue (final ParserRecorder locNode) {
        super (locNode);
    }


    public final String getName () {
        return this._name;
    }

    public int getNodeType () {
        return IXMLNodeType.ATTRIBUTE_VALUE;
    }

    public boolean isEndQuoteMissing () {
        return this._isMissingEndQuote;
    }

    public boolean isOpenQuoteMissing () {
        return this._isMissingOpenQuote;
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
        if (this._name == null) {
            throw new XMLParseException (new StringBuilder ().append ("Missing attribute value on line ").append (getStartLine ()).toString ()); //$NON-NLS-1$
        }
    }

    @Override
    boolean parseNode (final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException {
        char quote = file_content.charAt (currentLocation.getLocation ().getPosition ());
        final char[] non_quotes = new char[] { ' ', '\t', '\'', '\"', '\n', '\r' };
        char[] endQuotes = null;
        boolean foundOpenQuote = false;
        if (quote == '\"' || quote == '\'') {
            endQuotes = new char[] { quote };
            foundOpenQuote = true;
        }
        else {
            // Without an opening quote both flags start true; the end-quote flag is cleared later
            // if the scan stops on a quote, as in a=b".
            currentLocation.handleException (new StringBuilder ().append ("Illegal open quote character :").append (quote).toString (), false, true); //$NON-NLS-1$
            endQuotes = non_quotes;
            this._isMissingOpenQuote = true;
            this._isMissingEndQuote = true;
        }

        setStartLocation (currentLocation.getLocation ());

        int endq = -1;
        if (foundOpenQuote) {
            currentLocation.getLocation ().goToNextLocation (file_content);
            endq = currentLocation.getLocation ().indexOf (file_content, currentLocation.getLocation ().getPosition (), new String[] { String.valueOf (quote) });
        }

        if (endq != -1) {
            final int nextstart = currentLocation.getLocation ().indexOf (file_content, currentLocation.getLocation ().getPosition (), new String[] { "<" }); //$NON-NLS-1$
            // A < before the closing quote, as in title="a <b">, drops that quote, so the end of
            // the tag is searched for from the value start instead.
            if (nextstart > 0 && nextstart < endq) {
                endq = -1;
            }
        }

        final int sp = currentLocation.getLocation ().getPosition ();
        int indexp = sp;
        if (endq != -1) {
            indexp = endq;
        }
        // ep is the end of the start tag. It is searched from the closing quote when one was kept
        // and from the value start otherwise, and skipToChar may not pass it.
        final int ep = currentLocation.getLocation ().indexOf (file_content, indexp, new String[] { "/>", ">" }); //$NON-NLS-1$ //$NON-NLS-2$
        if ( !currentLocation.getLocation ().skipToChar (file_content, endQuotes, ep)) {
            if (foundOpenQuote) {
                currentLocation.handleException (new StringBuilder ().append ("Missing end quote character :").append (quote).toString (), false, true); //$NON-NLS-1$
                this._isMissingEndQuote = true;
            }
            foundOpenQuote = false;
        }

        // sp + position - sp is simply the current position, so the value is the text from sp up
        // to where the scan stopped.
        final String pos_value = new String (file_content.substring (sp, sp + currentLocation.getLocation ().getPosition () - sp));
        setName (pos_value);

        // Reached for unquoted values and for quoted scans that failed. If the scan stopped on a
        // quote, the end quote counts as present; otherwise the location is stepped back with
        // decrementLocation.
        if ( !foundOpenQuote) {
            final char nextChar = file_content.charAt (currentLocation.getLocation ().getPosition ());
            if (nextChar == '\'' || nextChar == '\"') {
                this._isMissingEndQuote = false;
            }
            else {
                currentLocation.getLocation ().decrementLocation ((XMLDocument)getDocument ());
            }
        }
        return false;
    }

    final void setName (final String v) {
        this._name = v;
    }

}
