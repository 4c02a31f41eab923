/*
 * Collects the attributes of one start tag and answers lookups over them. parseAttributes loops
 * from the current location to the end of the tag, parsing one XMLAttribute per pass and reporting
 * repeated names. When syntax errors are accepted, a run of attributes that fail to parse is
 * gathered into one XMLUnknownAttribute that starts where the run began. That unknown attribute is
 * added when the next attribute parses or when the tag ends. Lookups split the list by node type
 * and by the name-only flag: unknown attributes report UNKNOWN_ATTRIBUTE and the rest report
 * ATTRIBUTE.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributes;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLUnknownAttribute;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;

public class XMLAttributes implements IXMLAttributes {

    /**
     * Holds valid and unknown attributes in the order they are added; an unknown attribute is
     * appended after the valid attribute that ended its run.
     */
    private final List<XMLAttribute> _attributes = new ArrayList<XMLAttribute> ();

    XMLAttributes () {
    }

    /**
     * Every stored attribute, unknown ones included.
     */
    public IXMLAttribute[] getAllAttributes () {
        return _attributes.toArray (new XMLAttribute[_attributes.size ()]);
    }

    /**
     * Searches only attributes that have a value, so a name-only or unknown attribute is never
     * returned; the first exact, case-sensitive match wins.
     */
    public IXMLAttribute getAttribute (final String sKey) {
        IXMLAttribute[] attrs = getAttributes ();

        for (int i = 0; i < attrs.length; i++ ) {
            if (sKey.equals (attrs[i].getKey ().getName ())) {
                return attrs[i];
            }
        }

        return null;
    }

    public IXMLAttribute[] getAttributes () {
        return getAttributes (false);
    }

    public int getAttributeSize () {
        return _attributes.size ();
    }

    public IXMLAttribute[] getNameOnlyAttributes () {
        return getAttributes (true);
    }

    public IXMLUnknownAttribute[] getUnknownAttributes () {
        List<IXMLUnknownAttribute> unknownAttrs = new ArrayList<IXMLUnknownAttribute> ();
        for (final XMLAttribute attribute : _attributes) {
            // The cast relies on UNKNOWN_ATTRIBUTE being reported only by unknown attributes.
            if (attribute.getNodeType () == IXMLNodeType.UNKNOWN_ATTRIBUTE) {
                unknownAttrs.add ((IXMLUnknownAttribute)attribute);
            }
        }
        return unknownAttrs.toArray (new XMLUnknownAttribute[unknownAttrs.size ()]);
    }

    @Override
    public String toString () {
        // Joins only attributes that have values, one space apart, with the trailing space
        // trimmed.
        final StringBuffer str = new StringBuffer (""); //$NON-NLS-1$
        final IXMLAttribute[] attrs = getAttributes ();
        for (int i = 0; i < attrs.length; i++ ) {
            str.append (attrs[i]).append (" "); //$NON-NLS-1$
        }
        return str.toString ().trim ();
    }

    void parseAttributes (final XMLNode parent, final String file_content, final XMLNode.ParserRecorder currentLocation, final boolean bValidXmlOnly, final Node optional_node) throws XMLParseException, XMLValidationException {
        // names holds the keys of attributes that parsed, so a failed attribute does not count
        // toward duplicates.
        Set<String> names = new HashSet< String> ();
        // startLocation marks where the current run of failed attributes began, lastNode is the
        // node the unknown attribute follows, and isValidAttr tells whether the previous attribute
        // parsed.
        XMLNode.Location startLocation = new XMLNode.Location (currentLocation.getLocation ());
        XMLNode lastNode = currentLocation.getNode ();
        boolean isValidAttr = true;
        while (true) {
            // The end of the start tag is found again before each attribute, so a value already
            // parsed never bounds the attributes after it.
            final int ep = currentLocation.getLocation ().indexOf (file_content, currentLocation.getLocation ().getPosition (), new String[] { "/>", ">" }); //$NON-NLS-1$ //$NON-NLS-2$
            if (ep == -1) {
                throw new XMLParseException ("Cannot find the close tag in element"); //$NON-NLS-1$
            }
            // Reaching the end of the tag, for example the > of <a x="1">, ends the loop normally.
            if (currentLocation.getLocation ().getPosition () >= ep) {
                break;
            }
            // The key is read here only for the duplicate check; XMLAttributeKey reads it again
            // through parseToken while parsing.
            final String keyName = XMLUtil.parseToken (file_content, currentLocation, null, ep);
            if (names.contains (keyName)) {
                currentLocation.handleException (new StringBuilder ().append ("Duplicated attribute : ").append (keyName).toString (), true, false); //$NON-NLS-1$
            }
            final XMLNode.Location sLoc = new XMLNode.Location (currentLocation.getLocation ());
            try {
                final XMLAttribute attr = new XMLAttribute (currentLocation);
                attr.setParent (parent);
                attr.parse (file_content, currentLocation, bValidXmlOnly, optional_node);
                this._attributes.add (attr);
                names.add (keyName);
                // For a name-only attribute getValue is null, so lastNode becomes null.
                lastNode = (XMLAttributeValue)attr.getValue ();
                if (!isValidAttr && startLocation != null) {
                    parseUnknownAttributes (parent, lastNode, file_content, startLocation, currentLocation, bValidXmlOnly, optional_node);
                    startLocation = null;
                }
                isValidAttr = true;
            } catch (final XMLParseException e) {
                // Only XMLParseException is recovered here; an XMLValidationException from the
                // attribute propagates.
                if (currentLocation.isAcceptSyntaxError ()) {
                    // remember where the run of unparsable attributes began
                    if (isValidAttr) {
                        startLocation = sLoc;
                    }
                    isValidAttr = false;
                }
                else {
                    throw e;
                }
            }
            currentLocation.getLocation ().skipWhitespace (file_content);
        }
        // Flushes a run of failures that reaches the end of the tag.
        if (!isValidAttr && startLocation != null) {
            parseUnknownAttributes (parent, lastNode, file_content, startLocation, currentLocation, bValidXmlOnly, optional_node);
            startLocation = null;
        }
    }


    /******************************************
     * Helper methods
     ******************************************/

    private IXMLAttribute[] getAttributes (final boolean isNameOnly) {
        final List<IXMLAttribute> validAttrs = new ArrayList<IXMLAttribute> ();
        final Iterator<XMLAttribute> iter = this._attributes.iterator ();
        while (iter.hasNext ()) {
            IXMLAttribute attr = iter.next ();
            // ATTRIBUTE excludes unknown attributes, which report UNKNOWN_ATTRIBUTE. The flag then chooses either
            // name-only attributes or attributes with values.
            if (attr.getNodeType () == IXMLNodeType.ATTRIBUTE && isNameOnly == attr.isNameOnly ()) {
                validAttrs.add (attr);
            }
        }
        return validAttrs.toArray (new XMLAttribute[validAttrs.size ()]);
    }

    private void parseUnknownAttributes (final XMLNode parent, final XMLNode lastNode, final String file_content, final XMLNode.Location startLocation, final XMLNode.ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException,
                                                                                                                                                                                                                                          XMLValidationException {
        // The recorder's current node is set to the node before the run; the unknown attribute is
        // then parsed from the run's start and appended.
        currentLocation.setCurrentNode (lastNode, false);
        XMLUnknownAttribute unknownAttr = new XMLUnknownAttribute (currentLocation);
        unknownAttr.setParent (parent);
        unknownAttr.setStartLocation (startLocation);
        unknownAttr.parse (file_content, currentLocation, valid_xml_only, optional_node);
        _attributes.add (unknownAttr);
    }
}
