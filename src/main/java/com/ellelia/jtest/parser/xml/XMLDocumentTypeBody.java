package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDElement;
import com.ellelia.jtest.parser.api.xml.IDTDEntity;
import com.ellelia.jtest.parser.api.xml.IDTDNode;
import com.ellelia.jtest.parser.api.xml.IDTDType;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentTypeBody;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Represent the internal DTD body of a document type declaration.
 */
public class XMLDocumentTypeBody extends XMLNode implements IXMLDocumentTypeBody
{

    // children of this DTD body
    private final List<XMLNode> _children = new ArrayList<XMLNode>();

    /**
     * Maps internal general entity names to values and is filled by postParseNode. A later entity
     * with the same name replaces the earlier value.
     */
    private final Properties _entityProperties = new Properties();

    /**
     * Constructor that provides basic info and location of the XMLNode.
     * @param locNode Basic info and location of the XMLNode.
     */
    XMLDocumentTypeBody( ParserRecorder locNode )
    {
        super( locNode );
    }

    /**
     * Quick access to the children for document body
     * @return array of children for document body
     */
    public IXMLNode[] getChildren()
    {
        return _children.toArray( new XMLNode[_children.size()] );
    }

    /**
     * Quick access to the children DTD body nodes
     * @return array of children DTD nodes
     */
    public IDTDNode[] getChildrenNodes()
    {
        // Children that are not DTDNode are left out.
        List<IDTDNode> list = new ArrayList<IDTDNode>();
        IXMLNode[] children = this.getChildren();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof DTDNode)
            {
                list.add( (DTDNode)children[i] );
            }
        }
        return list.toArray( new DTDNode[list.size()] );
    }

    /**
     * Quick access to the element nodes
     * @return array of element nodes
     */
    public IDTDElement[] getElements()
    {
        // get nodes in document fragment that are elements and add them in a
        // array
        List<IDTDElement> elements = new ArrayList<IDTDElement>();
        IXMLNode[] children = this.getChildren();
        for (int i = 0; i < children.length; i++)
        {
            // A child reporting DTD_ELEMENT is cast to DTDElement, so only DTDElement may report that
            // code.
            if (children[i].getNodeType() == IXMLNodeType.DTD_ELEMENT)
            {
                DTDElement element = (DTDElement)children[i];
                elements.add( element );
            }
        }
        return elements.toArray( new DTDElement[elements.size()] );
    }

    /**
     * Quick access to the entities node
     * @return array of entities nodes
     */
    public IDTDEntity[] getEntities()
    {
        // get nodes in document fragment that are entities and add them in a
        // array
        List<IDTDEntity> entities = new ArrayList<IDTDEntity>();
        IXMLNode[] children = this.getChildren();
        for (int i = 0; i < children.length; i++)
        {
            // A child reporting ENTITY is cast to DTDEntity, so only DTDEntity may report that
            // code.
            if (children[i].getNodeType() == IXMLNodeType.ENTITY)
            {
                DTDEntity entity = (DTDEntity)children[i];
                entities.add( entity );
            }
        }
        return entities.toArray( new DTDEntity[entities.size()] );
    }

    /**
     * Quick access to the general (non-parameter) entities nodes
     * @return array of entities nodes
     */
    public IDTDEntity[] getGeneralEntities()
    {
        // get entity nodes that are not parameter entities and add them in a
        // array
        List<IDTDEntity> entities = new ArrayList<IDTDEntity>();
        IDTDEntity[] entities1 = this.getEntities();
        for (int i = 0; i < entities1.length; i++)
        {
            if (((IXMLNode)entities1[i]).getNodeType() == IXMLNodeType.ENTITY)
            {
                DTDEntity entity = (DTDEntity)entities1[i];
                // Parameter entities are excluded.
                if (!entity.isParameterEntity())
                {
                    entities.add( entity );
                }
            }
        }
        return entities.toArray( new DTDEntity[entities.size()] );
    }

    //==============================================================================
    // IXMLNode interface methods
    //==============================================================================

    /**
     * Return the node type of this node.
     * @return the node type of this node.
     * @see IXMLNode#getNodeType()
     */
    public int getNodeType()
    {
        return IXMLNodeType.DOCUMENT_TYPE_BODY;
    }

    public boolean hasChildren()
    {
        if (_children.size() > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Return the node in type of string.
     * @return the node in type of string.
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer( "" );//$NON-NLS-1$
        // Only DTD nodes are printed, back to back with no separators.
        IDTDNode[] childrens = this.getChildrenNodes();
        for (int i = 0; i < childrens.length; i++)
        {
            str.append( childrens[i] );
        }
        return str.toString();
    }

    /**
     * Execute the visitor on the current node and its all children.
     */
    void accept0( XMLVisitor visitor )
    {
        boolean visitChildren = visitor.visit( this );
        if (visitChildren)
        {
            acceptChildren( visitor, _children.toArray( new XMLNode[_children.size()] ) );
        }
        visitor.endVisit( this );
    }

    /**
     * Append a node to this own Children.
     * @param node A node to be added to the children.
     * @see XMLNode#addChildNode(XMLNode)
     */
    void addChildNode( XMLNode node )
    {
        if (node != null)
        {
            _children.add( node );
        }
    }

    final void checkValidation0() throws XMLParseException
    {
        Iterator<XMLNode> iter = this._children.iterator();
        while (iter.hasNext())
        {
            XMLNode n = iter.next();
            n.checkValidation();
        }
    }

    boolean isEndBody( String file_content, ParserRecorder curLocationNode ) throws XMLParseException
    {
        // the body ends where ']' followed by any number of spaces followed by '>' starts
        Object[] epPosition = curLocationNode.getLocation().find( file_content,
                                                                  curLocationNode.getLocation().getPosition(),
                                                                  "\\][\\s]*\\>", 0 ); //$NON-NLS-1$

        // The body ends only when a "]", optional whitespace, ">" match starts exactly at the
        // cursor. A match further ahead does not end it. Example: "]  >" ends it when the cursor
        // is on the ']'.
        if (epPosition != null && ((Integer)epPosition[0]).intValue() == curLocationNode.getLocation().getPosition())
        {
            return true;
        }
        return false;
    }

    boolean parseNode( String file_content, ParserRecorder currentLocation, boolean referenced_xml,
                       Node optional_node ) throws XMLParseException
    {
        // check for any end tag (']>' or ']' followed by any number of spaces followed by '>')
        Object[] epPosition = currentLocation.getLocation().find( file_content,
                                                                  currentLocation.getLocation().getPosition(),
                                                                  "\\][\\s]*\\>", 0 ); //$NON-NLS-1$
        // A terminator must exist somewhere ahead before the '[' is consumed.
        if (epPosition == null)
        {
            // throws exception if can't find any end tag, body dtd has to end with ']>'
            currentLocation.handleException( "Cannot find second end character in <![DOCTYPE ..>", true, false ); //$NON-NLS-1$
        }

        // get the body dtd beginning tag
        char ch = file_content.charAt( currentLocation.getLocation().getPosition() );
        if (ch != '[')
        {
            currentLocation.handleException( "Illegal open body character in <![DOCTYPE ..> : " + ch, true, false ); //$NON-NLS-1$
        }
        // go to next char
        currentLocation.getLocation().goToNextLocation( file_content );
        // The start is set after the '[', so the body span excludes the bracket.
        setStartLocation( currentLocation.getLocation() );
        // Returning true lets child declarations be parsed until isEndBody.
        return true;
    }

    /**
     * Set the end location and link element types and attribute lists to their
     * ELEMENT declarations, then collect the internal entity values.
     * @param file_content Content string of read file.
     * @param currentLocation Current file location.
     * @param referenced_xml Indicate if only parse valid XML file.
     * @param optional_node Optional DOM node.
     */
    void postParseNode( String file_content, ParserRecorder currentLocation, boolean referenced_xml, Node optional_node )
    {
        // set ending info
        if (hasChildren())
        {
            // set the last line of document body
            XMLNode last_node = _children.get( _children.size() - 1 );
            setEndLocation( last_node.getEndLine(), last_node.getEndPosition(), last_node.getEndColumn() );
        }
        else
        {
            // An empty body gets a zero-length span at its start.
            setEndLocation( getStartLine(), getStartPosition(), getStartColumn() );
        }
        // refernced the Reference nodes
        Map<String, DTDElement> element_map = new HashMap<String, DTDElement>();
        Map<String, DTDAttList> attr_map = new HashMap<String, DTDAttList>();

        List<DTDElementType> element_ref_list = new ArrayList<DTDElementType>();

        // get nodes in document fragment that are DTD nodes and add them in a
        // array
        IDTDNode[] childrens = this.getChildrenNodes();
        // References are linked only after all children are collected, so a content model can
        // refer to an element declared later.
        for (int i = 0; i < childrens.length; i++)
        {
            // get any element nodes and add this elements in a map
            if (childrens[i].getNodeType() == IXMLNodeType.DTD_ELEMENT)
            {
                DTDElement element = (DTDElement)childrens[i];
                if ((element.getElementFragment() != null) && (element.getElementFragment().getElementName() != null))
                {
                    // Keyed by element name, so a repeated declaration keeps the last one. Every
                    // element type named in its content model is gathered for linking.
                    element_map.put( element.getElementFragment().getElementName().getName(), element );
                    setElementRefMap( element_ref_list, element.getElementFragment().getChildenType() );
                }
            }
            // get any attlist nodes and add this elements in a map
            else if (childrens[i].getNodeType() == IXMLNodeType.DTD_ATTLIST)
            {
                DTDAttList attlist = (DTDAttList)childrens[i];
                if (attlist.getElementType() != null)
                {
                    // A repeated ATTLIST for the same element name keeps the last one.
                    attr_map.put( attlist.getElementType().getName(), attlist );
                }
            }
        }
        
        this.matchElementRefToElementNode(element_map, attr_map, element_ref_list);
        
        this.setEntityProperties();
    }

    private void matchElementRefToElementNode(Map<String, DTDElement> elementMap, Map<String, DTDAttList> attrMap, List<DTDElementType> elementRefList){
        // match the elementRef to real element node
        Iterator<DTDElementType> iter = elementRefList.iterator();
        while (iter.hasNext())
        {
            DTDElementType etype = iter.next();
            String etypeName = etype.getName();
            DTDElement element = (DTDElement)elementMap.get( etypeName );
            // Names with no ELEMENT declaration stay unlinked.
            if (element != null)
            {
                etype.setElementReference( element );
            }
        }

        // match the attlistRef to real element node
        Iterator<Map.Entry<String, DTDElement>> elementIter = elementMap.entrySet().iterator();
        while (elementIter.hasNext())
        {
            Map.Entry<String, DTDElement> entry = elementIter.next();
            String elementName = entry.getKey();
            DTDElement element = entry.getValue();

            DTDAttList attList = (DTDAttList)attrMap.get( elementName );
            if (attList != null)
            {
                // Only an ATTLIST whose element is declared gets linked. Its own element type node
                // is linked to that element too.
                element.setAttListReference( attList );

                DTDElementType type = (DTDElementType)attList.getElementType();
                type.setElementReference( element );
            }
        }
    }
    
    /**
     * Walks a content model recursively, with depth equal to group nesting. Types other than
     * DTD_ELEMENT_TYPE and DTD_GROUP_TYPE add nothing.
     */
    private void setElementRefMap( List<DTDElementType> element_ref_list, IDTDType type )
    {
        // if is element type
        if (type.getNodeType() == IXMLNodeType.DTD_ELEMENT_TYPE)
        {
            DTDElementType elementType = (DTDElementType)type;
            element_ref_list.add( elementType );
        }
        // if is group type
        else if (type.getNodeType() == IXMLNodeType.DTD_GROUP_TYPE)
        {
            DTDGroupType gtype = (DTDGroupType)type;
            IDTDType[] types = gtype.getTypes();
            for (int i = 0; i < types.length; i++)
            {
                this.setElementRefMap( element_ref_list, types[i] );
            }
        }
    }

    private void setEntityProperties()
    {
        IDTDEntity[] entities = this.getGeneralEntities();
        for (int i = 0; i < entities.length; i++)
        {
            // External entities and entities missing a name or value are skipped.
            if (entities[i].isInternalEntity() && entities[i].getEntityName() != null
                && entities[i].getEntityValue() != null)
            {
                _entityProperties.setProperty( entities[i].getEntityName().getName(),
                                               entities[i].getEntityValue().getValue() );
            }
        }
    }

}
