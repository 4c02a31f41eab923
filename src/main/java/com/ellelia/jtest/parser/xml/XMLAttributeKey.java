/*
 * Holds an attribute name read from a start tag and splits it around a single colon into a
 * namespace prefix and a local name. parseNode reads the name up to = without passing the end of
 * the tag. checkValidation0 rejects a null or blank name. hasNamespace caches its answer after the
 * first call that succeeds. getNamespace computes the prefix once under a lock, and uses
 * hasNamespace to reject names that have no prefix.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.exception.NamespaceNotExistException;
import com.ellelia.jtest.parser.api.exception.WrongNamespaceException;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeKey;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class XMLAttributeKey extends XMLNode implements IXMLAttributeKey {


    private String _sName = null;
    private boolean _initHasNamespace = false;
    private boolean _hasNamespace = false;
    /**
     * volatile, so a thread that reads this as true outside the lock also sees the prefix that was
     * stored before it was set.
     */
    private volatile boolean _initNamespace = false;
    private String _namespace = ""; //$NON-NLS-1$

    XMLAttributeKey (final ParserRecorder locNode) {
        super (locNode);
    }


    public final String getName () {
        return this._sName;
    }

    public String getNamespace () throws NamespaceNotExistException, WrongNamespaceException {
        // For xlink:href the prefix is xlink. A name with no colon throws
        // NamespaceNotExistException on every call, because the flag stays false.
        if ( !this._initNamespace) {
            synchronized (this) {
                if ( !this._initNamespace) {
                    if ( !hasNamespace ()) {
                        throw new NamespaceNotExistException (new StringBuilder ().append ("Not exist namespace for attribute ").append (_sName).toString ()); //$NON-NLS-1$
                    }
                    this._namespace = this._sName.substring (0, this._sName.indexOf (":")); //$NON-NLS-1$
                    this._initNamespace = true;
                }
            }
        }
        return this._namespace;
    }

    public String getNameWithoutNamespace () {
        if (_sName == null) {
            return null;
        }

        // Returns the text after the colon, so xlink:href gives href, and a name without a colon
        // comes back whole.
        int colonIndex = this._sName.indexOf (':');
        if (colonIndex < 0) {
            return this._sName;
        }
        return this._sName.substring (colonIndex + 1, this._sName.length ());
    }

    @Override
    public int getNodeType () {
        return IXMLNodeType.ATTRIBUTE_KEY;
    }

    public boolean hasNamespace () throws WrongNamespaceException {
        // A name with two or more colons, such as a:b:c, throws WrongNamespaceException before
        // anything is cached, so it throws again on the next call; a null name caches false.
        if ( !this._initHasNamespace) {
            if (_sName != null) {
                int iFirstOccurence = this._sName.indexOf (":"); //$NON-NLS-1$
                int iLastOccurence = this._sName.lastIndexOf (":"); //$NON-NLS-1$
                if (iFirstOccurence > -1) {
                    if (iFirstOccurence != iLastOccurence) {
                        throw new WrongNamespaceException (new StringBuilder ().append ("Attribute ").append (this._sName).append (" can not so more than one prefix \':\'").toString ()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                    this._hasNamespace = true;
                }
            }
            this._initHasNamespace = true;
        }
        return this._hasNamespace;
    }

    @Override
    public String toString () {
        return this._sName;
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
        if (this._sName == null || this._sName.trim ().length () <= 0) {
            throw new XMLParseException (new StringBuilder ().append ("Invalid attribute key \'").append (this._sName).append ("\' on line ").append (getStartLine ()).toString ()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    boolean parseNode (final String file_content, final ParserRecorder currentLocation, final boolean valid_xml_only, final Node optional_node) throws XMLParseException {
        // ep limits the token search to the current start tag, ending at the /> or > that indexOf
        // finds.
        final int ep = currentLocation.getLocation ().indexOf (file_content, currentLocation.getLocation ().getPosition (), new String[] { "/>", ">" }); //$NON-NLS-1$ //$NON-NLS-2$
        final String key = XMLUtil.parseToken (file_content, currentLocation, new char[] { '=' }, ep);
        if (key == null) {
            currentLocation.handleException ("Cannot find attribute key name", true, false); //$NON-NLS-1$
        }

        // The start location is taken after the token is read; goToLocation then moves the shared
        // location using the key text.
        setStartLocation (currentLocation.getLocation ());
        setName (key);

        currentLocation.getLocation ().goToLocation (key);

        return false;
    }

    final void setName (final String key) {
        this._sName = key;
    }

}
