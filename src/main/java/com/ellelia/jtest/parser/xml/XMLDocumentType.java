package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDExternalReference;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentType;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentTypeBody;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

/**
 * Represent the document type declaration for XML file.
 */
public class XMLDocumentType extends XMLNode implements IXMLDocumentType
{

    // record the real string have in orign XML file text
    private String _sRealString = null;

    private XMLName _rootElement = null;

    private DTDExternalReference _externalDtdReference = null;

    private XMLDocumentTypeBody _internalDtdFragment = null;

    /**
     * Constructor that provides basic info and location of the XMLNode.
     * @param locNode Basic info and location of the XMLNode.
     */
    XMLDocumentType( ParserRecorder locNode )
    {
        super( locNode );
    }

    /**
     * Return document type internal declaration
     * @return IXMLDocumentTypeBody Document type internal declaration
     */
    public IXMLDocumentTypeBody getDtdDocumentFragment()
    {
        return _internalDtdFragment;
    }

    /**
     * Return document type external DTD Reference
     * @return IDTDExternalReference Document type external DTD Reference
     */
    public IDTDExternalReference getDtdExternalReference()
    {
        return _externalDtdReference;
    }

    /**
     * Return the node type of this node (DOCTYPE Node).
     * @return the node type of this node (DOCTYPE Node).
     */
    public int getNodeType()
    {
        return IXMLNodeType.DOCUMENT_TYPE;
    }

    /**
     * Return document type root element
     * @return IXMLName Document type root element
     */
    public IXMLName getRootElement()
    {
        return _rootElement;
    }

    /**
     * check if the document type has a internal part - a internal declaration
     * like: <!DOCTYPE company [ <!ELEMENT company (date, employee*)> ]>
     * @return true or false
     */
    public boolean isInternal()
    {
        // True only when a '[' body was parsed.
        if (_internalDtdFragment != null)
        {
            return true;
        }
        return false;
    }

    /**
     * The exact source text from "<!DOCTYPE" through the closing '>'. It is null until parseNode
     * completes.
     */
    public String toRealString()
    {
        return _sRealString;
    }

    /**
     * Get the string in format
     * "<!DOCTYPE " + getRootElement() + " " + getDtdExternalReference() + "\">"
     * or "<!DOCTYPE " + getRootElement() + " [ ... ]>"
     * @return the string representation of this document type
     */
    public String toString()
    {
        StringBuilder str = new StringBuilder( "<!DOCTYPE " ).append( getRootElement() );//$NON-NLS-1$

        if (!isInternal())
        {
            str.append( " " ).append( getDtdExternalReference() ).append( "\">" );//$NON-NLS-1$
        }
        else
        {
            str.append( " [ ... ]>" );//$NON-NLS-1$
        }
        return str.toString();
    }

    /**
     * Execute the visitor on the current node and its all children.
     * 
     */

    void accept0( XMLVisitor visitor )
    {
        boolean visitChildren = visitor.visit( this );
        if (visitChildren)
        {
            // For an internal declaration only the body is visited. The root name and any external
            // reference are not visited.
            if (isInternal())
            {
                acceptChild( visitor, (XMLDocumentTypeBody)getDtdDocumentFragment() );
            }
            else
            {
                acceptChild( visitor, (XMLName)getRootElement() );
                acceptChild( visitor, (DTDExternalReference)getDtdExternalReference() );
            }
        }
        visitor.endVisit( this );
    }

    final void checkValidation0() throws XMLParseException
    {
        // A root name is required. The external reference and the internal body are optional.
        if (this._rootElement == null)
        {
            throw new XMLParseException( "Missing root element on line " + getStartLine() ); //$NON-NLS-1$
        }
        this._rootElement.checkValidation();
        if (this._externalDtdReference != null)
        {
            this._externalDtdReference.checkValidation();
        }
        if (_internalDtdFragment != null)
        {
            _internalDtdFragment.checkValidation();
        }
    }

    boolean parseNode( String file_content, ParserRecorder currentLocation, boolean validXmlOnly,
                       Node optional_node ) throws XMLParseException, XMLValidationException
    {
        setStartLocation( currentLocation.getLocation() );

        // Saved before the cursor advances, so _sRealString begins at the '<'.
        int iStartPosition = currentLocation.getLocation().getPosition();

        // check the string is correct
        String startstr = file_content.substring( currentLocation.getLocation().getPosition(),
                                                  currentLocation.getLocation().getPosition()
                                                      + "<!DOCTYPE".length() ); //$NON-NLS-1$
        // If fewer than "<!DOCTYPE".length() characters remain, the substring above throws
        // StringIndexOutOfBoundsException before this check runs.
        if (!startstr.startsWith( "<!DOCTYPE" )) //$NON-NLS-1$
        {
            currentLocation.handleException( "Illegal open tag character in <![DOCTYPE ..> : " + startstr, true, false ); //$NON-NLS-1$
        }

        // go next char from DATA and skip spaces
        currentLocation.getLocation().goAfterLocation( file_content, "<!DOCTYPE" ); //$NON-NLS-1$

        currentLocation.getLocation().skipWhitespace( file_content );

        // initialize root element eg. DOCTYPE book
        this._rootElement = new XMLName( currentLocation );
        this._rootElement.setParent( this );
        this._rootElement.parse( file_content, currentLocation, validXmlOnly, optional_node );

        // check if next value is '[' , if is not it has a external reference so
        // call initialize external reference
        // go to next char
        currentLocation.getLocation().goToNextLocation( file_content );

        // skip any whitespace
        currentLocation.getLocation().skipWhitespace( file_content );

        char ch = file_content.charAt( currentLocation.getLocation().getPosition() );
        // check if end
        if (ch != '>')
        {
            // get a string token
            String id = XMLUtil.parseToken( file_content, currentLocation, null );
            // if is SYSTEM keyword create a ExternalReferenceSYSTEM
            if ("SYSTEM".equals( id )) //$NON-NLS-1$
            {
                _externalDtdReference = new DTDSystemExternalReference( currentLocation );
            }
            // if is PUBLIC keyword create a ExternalReferencePUBLIC
            else if ("PUBLIC".equals( id )) //$NON-NLS-1$
            {
                _externalDtdReference = new DTDPublicExternalReference( currentLocation );
            }

            else if ((ch != '['))
            {
                currentLocation.handleException( "Illegal external reference keyword <![DOCTYPE ..> : " + id, true, false ); //$NON-NLS-1$
            }

            // initialize IXMLExternalReference if created
            if (_externalDtdReference != null)
            {
                _externalDtdReference.setParent( this );
                _externalDtdReference.parse( file_content, currentLocation, validXmlOnly, optional_node );
            }

        }
        currentLocation.getLocation().skipWhitespace( file_content );

        // parse the internal part of the internal part if there is
        ch = file_content.charAt( currentLocation.getLocation().getPosition() );
        // An internal body may follow an external identifier, as in <!DOCTYPE a SYSTEM "a.dtd" [
        // ... ]>.
        if (ch == '[')
        {
            _internalDtdFragment = new XMLDocumentTypeBody( currentLocation );
            _internalDtdFragment.setParent( this );
            _internalDtdFragment.parse( file_content, currentLocation, validXmlOnly, optional_node );
            Object[] epPosition = currentLocation.getLocation().find( file_content,
                                                                      currentLocation.getLocation().getPosition(),
                                                                      "\\][\\s]*\\>", 0 ); //$NON-NLS-1$
            if (epPosition == null)
            {
                ch = file_content.charAt( currentLocation.getLocation().getPosition() );
                currentLocation.handleException( "Illegal end tag character in <![DOCTYPE ..> : " + ch, true, false ); //$NON-NLS-1$
            }
            // go to end position
            currentLocation.getLocation().goToLocation( (String)epPosition[1] );
        }

        // skip any whitespace
        currentLocation.getLocation().skipWhitespace( file_content );

        ch = file_content.charAt( currentLocation.getLocation().getPosition() );
        // check if close tag
        if (ch != '>')
        {
            currentLocation.handleException( "Illegal end tag character in <![DOCTYPE ..> : " + ch, true, false ); //$NON-NLS-1$
        }

        int iEndPosition = currentLocation.getLocation().getPosition();

        // The end index is iEndPosition + 1, so the closing '>' is included.
        _sRealString = new String( file_content.substring( iStartPosition, iEndPosition + 1 ) );

        // Returns false because the whole declaration is consumed here and has no body for the
        // caller to parse.
        return false;
    }
}
