/*
 * Models one attribute of a start tag as up to three child nodes: a key, an operator and a value.
 * parseNode reads the key and skips whitespace, then tries to read the operator and the value. If
 * either step fails with any exception, the attribute is kept as a bare name with no operator or
 * value. The name-only flag then decides how the string form and the end location are built, and
 * the visitor walks the children in source order. Parsing and the child nodes share the single
 * location held by the ParserRecorder that is passed in.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeKey;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeOperator;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class XMLAttribute extends XMLNode implements IXMLAttribute {


    private XMLAttributeKey _key = null;
    private XMLAttributeOperator _op = null;
    private XMLAttributeValue _value = null;
    /**
     * Set only by parseNode, when the operator or the value cannot be parsed.
     */
    private boolean _bIsNameOnly = false;

    XMLAttribute (final ParserRecorder locNode) {
        super (locNode);
    }


    public IXMLAttributeKey getKey () {
        return this._key;
    }

    public int getNodeType () {
        return IXMLNodeType.ATTRIBUTE;
    }

    public IXMLAttributeOperator getOperator () {
        return this._op;
    }

    public IXMLAttributeValue getValue () {
        return this._value;
    }

    public boolean isNameOnly () {
        return this._bIsNameOnly;
    }

    @Override
    public String toString () {
        // A name-only attribute prints just its key; otherwise key, operator and value are joined
        // with no spaces, so key id, operator = and value main print as id=main.
        if (isNameOnly ()) {
            return new StringBuilder ().append (_key).toString ();
        }
        return new StringBuilder ().append (_key).append (_op).append (_value).toString ();
    }


    /******************************************
     * Visitor interface methods
     ******************************************/

    @Override
    void accept0 (final XMLVisitor visitor) {
        final boolean visitChildren = visitor.visit (this);

        if (visitChildren) {
            // Children are visited in source order; for a name-only attribute, acceptChild is
            // handed null for the operator and the value.
            acceptChild (visitor, this._key);
            acceptChild (visitor, this._op);
            acceptChild (visitor, this._value);
        }

        visitor.endVisit (this);
    }

    void setKey (final XMLAttributeKey key) {
        this._key = key;
    }

    void setOperator (final XMLAttributeOperator op) {
        this._op = op;
    }

    void setValue (final XMLAttributeValue value) {
        this._value = value;
    }


    /******************************************
     * XMLNode interface methods
     ******************************************/

    @Override
    void checkValidation0 () throws XMLParseException {
        // Requires key, operator and value in that order. The first missing one raises
        // XMLParseException naming the start line, and each one that is present is validated
        // before the next is checked.
        if (this._key == null) {
            throw new XMLParseException (new StringBuilder ().append ("Missing attribute key on line ").append (getStartLine ()).toString ()); //$NON-NLS-1$
        }
        this._key.checkValidation ();
        if (this._op == null) {
            throw new XMLParseException (new StringBuilder ().append ("Missing attribute operator on line ").append (getStartLine ()).toString ()); //$NON-NLS-1$
        }
        this._op.checkValidation ();
        if (this._value == null) {
            throw new XMLParseException (new StringBuilder ().append ("Missing attribute value on line ").append (getStartLine ()).toString ()); //$NON-NLS-1$
        }
        this._value.checkValidation ();

    }

    @Override
    boolean parseNode (final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException, XMLValidationException {
        setStartLocation (currentLocation.getLocation ());

        this._key = new XMLAttributeKey (currentLocation);
        this._key.setParent (this);
        this._key.parse (file_content, currentLocation, valid_xml_only, optional_node);

        // The location is advanced one step and then past any whitespace, so the operator is read
        // at the next non-blank character.
        currentLocation.getLocation ().goToNextLocation (file_content);
        currentLocation.getLocation ().skipWhitespace (file_content);

        try {
            this._op = new XMLAttributeOperator (currentLocation);
            this._op.setParent (this);
            this._op.parse (file_content, currentLocation, valid_xml_only, optional_node);
            currentLocation.getLocation ().goToNextLocation (file_content);
            currentLocation.getLocation ().skipWhitespace (file_content);
            this._value = new XMLAttributeValue (currentLocation);
            this._value.setParent (this);
            this._value.parse (file_content, currentLocation, valid_xml_only, optional_node);
        } catch (final Exception e) {
            // no operator or value: the attribute is just a name
            this._bIsNameOnly = true;
            // Clearing both fields keeps a partly parsed operator from surviving into the
            // name-only attribute.
            this._op = null;
            this._value = null;
            return false;
        }
        return false;
    }


    @Override
    void postParseNode (final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException, XMLValidationException {
        // An attribute with a value uses the default end location; a name-only one ends where its
        // key ends, because its operator and value are null.
        if ( !isNameOnly ()) {
            super.postParseNode (file_content, currentLocation, valid_xml_only, optional_node);
            return;
        }

        this.setEndLocation (this._key.getEndLine (), this._key.getEndPosition (), this._key.getEndColumn ());
    }

}
