/*
 * Holds the character content between pieces of markup as an ordered list of Text and XMLNewLine
 * children. parseNode first finds where the run ends: at the next <, at a ] followed by optional
 * blanks and >, or, inside a script element, at its closing tag. It then walks each character up
 * to that end, starting a newline node on CR or LF and a text node otherwise. The visitor walk,
 * validation, whitespace test, string form and end location all read the same children list, so
 * they all follow parse order. The parent must be set before parsing, because the end pattern
 * depends on it.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.ITextBody;
import com.ellelia.jtest.parser.api.xml.ITextCharacters;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class TextBody extends XMLNode implements ITextBody {

    private static final String     SCRIPT = "script"; //$NON-NLS-1$

    /**
     * Children in source order; addBody skips null, so no entry here is null.
     */
    private final List<TextCharacters> _body = new ArrayList<TextCharacters> ();


    TextBody (final ParserRecorder locNode) {
        super (locNode);
    }

    @Override
    public int getNodeType () {
        return IXMLNodeType.TEXT_BODY;
    }

    public ITextCharacters[] getTextCharacters () {
        return _body.toArray (new TextCharacters[_body.size ()]);
    }

    /**
     * True only when the parent is an element named script in any letter case, for example
     * <SCRIPT>; a missing or non-element parent gives false.
     */
    public boolean isScriptText () {
        final IXMLNode parent = getParent ();
        // The cast below assumes a parent reporting XML_ELEMENT is an XMLElement.
        if (parent != null && parent.getNodeType () == IXMLNodeType.XML_ELEMENT) {
            final XMLElement element = (XMLElement)parent;
            final String name = element.getName ();
            if (SCRIPT.equalsIgnoreCase (name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only TEXT children are tested, so newline children can never make the result false; an empty
     * body gives true.
     */
    public boolean isWhitespaces () {
        final ITextCharacters[] texts = getTextCharacters ();
        for (int i = 0; i < texts.length; i++ ) {
            if (texts[i].getNodeType () == IXMLNodeType.TEXT) {
               final Text t = (Text)texts[i];
               if ( !t.isWhitespaces ())
                   return false;
            }
        }
        return true;
    }

    @Override
    public String toString () {
        StringBuffer str = new StringBuffer ();
        ITextCharacters[] texts = getTextCharacters ();
        for (int i = 0; i < texts.length; i++ ) {
            str.append (texts[i]);
        }
        return str.toString ();
    }


    /******************************************
     * Visitor interface methods
     ******************************************/

    @Override
    void accept0 (final XMLVisitor visitor) {
        // visit decides whether the children are walked; endVisit runs either way.
        final boolean visitChildren = visitor.visit (this);

        if (visitChildren) {
            acceptChildren (visitor, this._body.toArray (new TextCharacters[_body.size ()]));
        }

        visitor.endVisit (this);
    }

    void addBody (final TextCharacters node) {
        if (node != null) {
            this._body.add (node);
        }
    }


    /******************************************
     * XMLNode interface methods
     ******************************************/

    @Override
    final void checkValidation0 () throws XMLParseException {
        // Validates children in order; the first failing child stops the walk with its exception.
        Iterator<TextCharacters> iter = this._body.iterator ();
        while (iter.hasNext ()) {
            XMLNode n = iter.next ();
            n.checkValidation ();
        }
    }

    @Override
    boolean parseNode (final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException, XMLValidationException {
        setStartLocation (currentLocation.getLocation ());

        // text ends at the next markup, or at the closing tag inside a script element
        String regexp = "(\\][\\s]*\\>|\\<)"; //$NON-NLS-1$
        if (isScriptText ()) {
            regexp = "(?i)\\</\\s*script"; //$NON-NLS-1$
        }

        // find returns the match start in slot 0; with no match the text runs to the end of the
        // content.
        Object[] epPosition = currentLocation.getLocation ().find (file_content, currentLocation.getLocation ().getPosition (), regexp, 0);
        int ep = -1;
        if (epPosition == null) {
            ep = file_content.length ();
        } else {
            ep = ((Integer)epPosition[0]).intValue ();
        }

        // Each pass adds one child, then goToNextLocation moves the shared location on; the loop
        // stops once the position reaches ep.
        while (currentLocation.getLocation ().getPosition () < ep) {
            final char c = file_content.charAt (currentLocation.getLocation ().getPosition ());
            if (c == '\r' || c == '\n') {
                final XMLNewLine nl = new XMLNewLine (currentLocation);
                nl.setParent (this);
                nl.parse (file_content, currentLocation, valid_xml_only, optional_node);
                addBody (nl);
            }
            else {
                final Text text = new Text (currentLocation);
                text.setParent (this);
                text.parse (file_content, currentLocation, valid_xml_only, optional_node);
                addBody (text);
            }
            currentLocation.getLocation ().goToNextLocation (file_content);
        }
        return false;
    }

    @Override
    void postParseNode (final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) {
        // Relies on parseNode having added at least one child; the body ends where its last child
        // ends.
        final XMLNode last_node = this._body.get (this._body.size () - 1);
        setEndLocation (last_node.getEndLine (), last_node.getEndPosition (), last_node.getEndColumn ());
    }

}
