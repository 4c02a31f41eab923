package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.xml.ITextBody;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentFragment;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.xtest.common.IStringConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Represent the document fragment for XML file.
 * An XMLDocumentFragment is a lightweight or minimal Document object. It is very common to want to be able to extract a portion of a document's tree or to create a new fragment of a document. Imagine implementing a user command like cut or rearranging a document by moving fragments around. It is desirable to have an object which can hold such fragments and it is quite natural to use a Node for this purpose.
 * While it would be possible to place all of the desired content into some existing document, this can creates possible side effects, awkward situations and unnecessary manipulations.
 * The DocumentFragment interface was therefore been introduced.
 * The DocumentFragment has no parent node. An immediate child can be any type of Node. It might have one child and this child is a node representing the contents of the node that was deleted or a collection of children representing the nodes that were part of the collection to be deleted.  
 */
public class XMLDocumentFragment extends XMLNode implements IXMLDocumentFragment, IJtestLogger
{

    // children of this node (elements, text nodes, comments, processing
    // instruction, CDATA sections, entity references)
    private final List<XMLNode> _children = new ArrayList<XMLNode>();

    /**
     * Constructor that provides basic info and location of the XMLNode.
     * @param locNode Basic info and location of the XMLNode.
     */
    XMLDocumentFragment( ParserRecorder locNode )
    {
        super( locNode );
    }

    /**
     * Quick access to all the child elements.
     * @return array of child elements.
     */
    public IXMLElement[] getChildElements()
    {
        // The cast picks the String overload, since a bare null would be ambiguous against the
        // String[] overload. A null name applies no filter, so every element child is returned in
        // document order.
        return this.getChildElements( (String)null );
    }

    /**
     * Quick access to all the child elements that match name.
     * @param sName name of the child element.
     * @return array of child elements.
     */
    public IXMLElement[] getChildElements( String sName )
    {
        // Passing false collects every matching element child rather than stopping at the first
        // one.
        return this.getChildElements( sName, false );
    }
    
    /**
     * Provide an optimized way of retrieving elements,  key/index from only first child element in sPathArray 
     * StringTokenizer is not used
     * @param asPaths names of the elements on the path, starting from the immediate children
     * @return the elements found at the end of the path
     */
    public IXMLElement[] getChildElements( String[] asPaths )
    {
      // A null or empty path yields an empty array, never null. Example: {"a","b"} returns every
      // "b" under every immediate "a" child. Because asPaths[0] resolves to the String overload, a
      // null entry matches every element at its level.
      List<IXMLElement> elements = new ArrayList<IXMLElement>();
      
      if(asPaths != null && asPaths.length > 0) {
        // retrieve elements that match the first key in sPathArray
        IXMLElement[] children = this.getChildElements( asPaths[0] );
        for( int i= 0; i<children.length; i++) {
          // Index 1 is passed because asPaths[0] was already matched by the lookup above.
          visitChildElements( elements, children[i], asPaths, 1 );
        }
      }
      
      // The result array is XMLElement[], so every collected element must be an XMLElement, or
      // toArray throws ArrayStoreException.
      return elements.toArray( new XMLElement[elements.size()] );
    }

    /**
     * Quick access to all the child nodes.
     * @return array of child nodes.
     */
    public IXMLNode[] getChildren()
    {
        // Returns a new array on each call, so callers can change it without touching the child
        // list.
        return _children.toArray( new XMLNode[_children.size()] );
    }
    
    /**
     * Return the number of the child nodes.
     * @return the number of the child nodes.
     */
    public int getChilrenSize(){
    	return _children.size();
    }

    /**
     * Return the first child node.
     * If the node is document fragment and the first child is document content begin text eg. "\n   ",
     * the result might be text node not element node. 
     * @return the first child node.
     */
    public IXMLNode getFirstChild()
    {
        if (this.hasChildren())
        {
            return _children.get( 0 );
        }
        else
        {
            return null;
        }
    }

    /**
     * Return the first child element. The null will be returned if no element.
     * @return the first child element, or null if no element.
     */
    public IXMLElement getFirstChildElement()
    {
        // Stops at the first element child and skips any leading text, such as the whitespace
        // before the root element.
        IXMLElement[] elements = getChildElements( null, true );
        if (elements.length > 0)
        {
            return elements[0];
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Return the last child node.
     * @return the last child node.
     */
    public IXMLNode getLastChild()
    {
        if (this.hasChildren())
        {
            return _children.get( _children.size() - 1 );
        }
        else
        {
            return null;
        }
    }   

    /**
     * Return the node type of this node(Document Fragment Node).
     * @return the node type of this node(Document Fragment Node).
     */
    public int getNodeType()
    {
        return IXMLNodeType.DOCUMENT_FRAGMENT;
    }
    
    /**
     * Return one or multiple nodes that match XPath expression sXpathExpression
     * 
     * Example: "//name[@type='file']"
     * @param sXpathExpression a XPath expression. 
     * @throws XPathExpressionException
     * @return an array of IXMLNode(s) that match the XPath expression.
     */
    public IXMLNode[] getXPathNodeSetExpression(String sXpathExpression) throws XPathExpressionException {
        // The XPath runs against the DOM held by the owning XMLDocument, not against this node
        // tree. Without that DOM there is nothing to evaluate. The cast assumes the owner is an
        // XMLDocument.
        if (((XMLDocument)getDocument())._optionalDocument == null) {
            throw new IllegalArgumentException("Cannot get XMLNode because Document file is null!"); //$NON-NLS-1$
        }
        
        final List<IXMLNode> nodes = new ArrayList<IXMLNode>();

        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        // A malformed expression makes compile throw XPathExpressionException, which propagates to
        // the caller. A new factory is created on every call.
        final XPathExpression expr = xpath.compile(sXpathExpression);
        if(expr != null) {
            Object r = expr.evaluate( ((XMLDocument)getDocument())._optionalDocument, XPathConstants.NODESET );
            if (r != null) {
                NodeList nodeSet = (NodeList)r;
                int size = nodeSet.getLength();
                for(int i=0;i<size;i++){
                    Node n = nodeSet.item( i );
                    // Each DOM hit is mapped to the element that owns it. Attributes map to their
                    // owner element and text maps to its parent node. Other node kinds leave this
                    // null and are dropped.
                    Node element = null;
                    if(n instanceof Element){
                        element = n;
                    }else if(n instanceof Attr){
                        Attr attr = (Attr)n;
                        element = attr.getOwnerElement();
                    }else if(n instanceof Text){
                        Text text = (Text)n;
                        element = text.getParentNode();
                    }
                    
                    // Also drops text whose parent is not an Element, such as text directly under
                    // the document node.
                    if(element instanceof Element){
                        // Searches the whole parsed tree for the DOM element, so each hit costs a
                        // walk that grows with tree size.
                        XMLElement xmlElement = findChildElement((Element)element);
                        if(xmlElement != null){
                            if(n instanceof Attr){
                                String attName = ((Attr)n).getName();
                                // An attribute hit is returned as the parsed attribute with the
                                // same name, and a text hit as the element's text body. Either is
                                // skipped if absent.
                                IXMLAttribute xmlAttr = xmlElement.getAttribute(attName);
                                if(xmlAttr != null){
                                    nodes.add(xmlAttr);
                                }
                            }else if(n instanceof Text){
                                ITextBody textBody = xmlElement.getText();
                                if(textBody != null){
                                    nodes.add(textBody);
                                }
                            }else{
                                nodes.add(xmlElement);
                            }
                        }else{
                            // A DOM element with no parsed counterpart is logged and skipped
                            // rather than failing the query.
                            debug("Cannot find XMLElement in element: " + element.getNodeName()); //$NON-NLS-1$
                        }
                    }
                }
            }
        }

        // Results mix elements, attributes and text bodies, so each must be an XMLNode, or toArray
        // throws ArrayStoreException.
        return nodes.toArray( new XMLNode[nodes.size()] );
    }
    
    /**
     * Indicate if this node has children.
     * @return true if this node has children, false otherwise.
     */
    public boolean hasChildren()
    {
        if (_children.size() > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Return the children nodes string.
     * @return  the children nodes string.
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer( "" ); //$NON-NLS-1$
        Iterator<XMLNode> iter = _children.iterator();
        while (iter.hasNext())
        {
            XMLNode n = iter.next();
            // Every child is followed by a line separator, including the last. With no children
            // the result is an empty string.
            str.append( n ).append( IStringConstants.LINE_SEPARATOR );
        }
        return str.toString();
    }

    /**
     * Execute the visitor on the current node.
     * @param visitor execute the visitor on the current node.
     */
    void accept0( XMLVisitor visitor )
    {
        boolean visitChildren = visitor.visit( this );
        if (visitChildren)
        {
            // Children are visited from a copied array, so changes to the child list during the
            // visit do not disturb this traversal. endVisit runs even when visit returns false.
            acceptChildren( visitor, _children.toArray( new XMLNode[_children.size()] ) );
        }
        visitor.endVisit( this );
    }

    /**
     * Append a node to the children.
     * @param node A node to be added to the children.
     * @see XMLNode#addChildNode(XMLNode)
     */
    void addChildNode( XMLNode node )
    {
        // A null node is ignored.
        if (node != null)
        {
            _children.add( node );
        }
    }

    /**
     * Validate this node and all its children.
     * @see XMLNode#checkValidation()
     */
    final void checkValidation0() throws XMLParseException
    {
        // Validates children in document order and stops at the first one that throws.
        Iterator<XMLNode> iter = this._children.iterator();
        while (iter.hasNext())
        {
            XMLNode n = iter.next();
            n.checkValidation();
        }
    }

    /**
     * Determine if current location is the end of this node.
     * @param file_content Content string of read file.
     * @param curLocationNode Current file location.
     * @return Return true if current node is file end, otherwise, return false.
     */
    boolean isEndBody( String file_content, ParserRecorder curLocationNode ) throws XMLParseException
    {
        int len = file_content.length();
        // The fragment ends only when the cursor reaches or passes the end of the content.
        if (curLocationNode.getLocation().getPosition() >= len)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Initilized location of this node.
     * @param file_content Content string of read file.
     * @param currentLocation Current file recorder location.
     * @param referenced_xml Indicate if only parse valid XML file, otherwise, will ignore all need.
     * @param optional_node Optional DOM node.
     * @return Return true if current item doesn't end after initilize, that means current node has body.
     */
    boolean parseNode( String file_content, ParserRecorder currentLocation, boolean referenced_xml,
                       Node optional_node ) throws XMLParseException
    {
        // The start is fixed at line 1, position 0, column 1 whatever the cursor is, so the
        // fragment always spans from the beginning of the file. Returning true lets the children
        // be parsed.
        setStartLocation( 1, 0, 1 );
        return true;
    }

    /**
     * Parse the content string and build the list of child nodes. At last, will add text node of end of document fragment, and set end line of this node.
     * @param file_content Content string of read file.
     * @param currentLocation Current file location.
     * @param referenced_xml Indicate if only parse valid XML file, otherwise, will ignore all need.
     * @param optional_node Optional DOM node.
     */
    void postParseNode( String file_content, ParserRecorder currentLocation, boolean referenced_xml,
                        Node optional_node ) throws XMLParseException, XMLValidationException
    {
        int len = file_content.length();
        // Whitespace left after the last parsed child becomes a trailing text child, so the end
        // location covers it. Only the current character is tested, and nothing is added at end of
        // content.
        if (currentLocation.getLocation().getPosition() < len)
        {
            char c = file_content.charAt( currentLocation.getLocation().getPosition() );
            if (Character.isWhitespace( c ))
            {
                TextBody text = new TextBody( currentLocation );
                text.setParent( this );
                addChildNode( text );
                text.parse( file_content, currentLocation, referenced_xml, optional_node );
            }
        }
        // The end comes from the last child, which may be the trailing text added above. An empty
        // fragment gets a zero-length span at its start.
        if (hasChildren())
        {
            XMLNode last_node = (XMLNode)_children.get( _children.size() - 1 );
            setEndLocation( last_node.getEndLine(), last_node.getEndPosition(), last_node.getEndColumn() );
        }
        else
        {
            setEndLocation( getStartLine(), getStartPosition(), getStartColumn() );
        }
    }
    
    private XMLElement findChildElement(Element element){
        // Top-level elements are searched in order, and the first match wins.
        XMLElement[] children = XMLUtil.toXMLelements(getChildElements());
        for(int i=0;i<children.length;i++){
            XMLElement found = findChildElement(children[i], element);
            if(found != null){
                return found;
            }
        }
        return null;
    }
    
    private XMLElement findChildElement(XMLElement xmlElement, Element element){
        // A parent is tested before its descendants, so the search is pre-order and depth-first.
        if(element.equals(xmlElement.getOptionalElement())){
            return xmlElement;
        }
        
        XMLElement[] children = XMLUtil.toXMLelements(xmlElement.getChildElements());
        for(int i=0;i<children.length;i++){
            XMLElement found = findChildElement(children[i], element);
            if(found != null){
                return found;
            }
        }
        return null;
    }

    /**
     * Return the child element that match name.
     * @param sName name of the child element.
     * @param bFindFirstAndQuit True - find the first one and quit, Flase - Find all.
     * @return the child element that match name.
     */
    private IXMLElement[] getChildElements( String sName, boolean bFindFirstAndQuit )
    {
        List<IXMLElement> children = new ArrayList<IXMLElement>();
        Iterator<XMLNode> iter = _children.iterator();
        while (iter.hasNext())
        {
            XMLNode n = iter.next();

            // only element nodes
            if (n.getNodeType() != IXMLNodeType.XML_ELEMENT)
            {
                continue;
            }

            IXMLElement element = (IXMLElement)n;
            if (sName != null && !sName.equals( element.getName() ) )
            {
                continue;
            }
            children.add( element );
            // In first-only mode the result holds at most one element.
            if (bFindFirstAndQuit)
            {
                break;
            }
        }
        return children.toArray( new XMLElement[children.size()] );
    }
    
    /**
     * Recursively visit children from this XMLDocumentFragment and keep going through
     * all path contained in asPaths array.  The elements that are found are added to the parameter array of elements.
     * @param elements list of elements to fill
     * @param current current visited child element for this immediate child
     * @param asPaths the path to navigate
     * @param index current index for sPaths (starting at index 1)
     */
    private void visitChildElements( List<IXMLElement> elements, IXMLElement current, String[] asPaths, int index )
    {
      // Once the index reaches the path length, the path is fully matched and current is
      // collected. Example: {"a","b","c"} collects each "c" at index 3.
      if (index < asPaths.length)
      {
        IXMLElement[] children = current.getChildElements( asPaths[index] );
        for(int i=0;i<children.length;i++) {
          this.visitChildElements( elements, children[i], asPaths, index + 1 );
        }
      }
      else
      {
        elements.add( current );
      }
    }
}
