package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDElement;
import com.ellelia.jtest.parser.api.xml.IDTDElementType;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

/**
 * DTDElementType can reference DTDElement.
 * <br>
 * For example: DTDElementType centre <br>
 * contains <br>
 * 
 * <pre>
 * <![CDATA[
 *      
 *      <!ELEMENT location (centre, lat, lon)>
 *    
 * ]]>
 * </pre>
 * 
 * can have an element reference: <br>
 * 
 * <pre>
 * <![CDATA[
 *      
 *      <!ELEMENT centre (#PCDATA)>
 *    
 * ]]>
 * </pre>
 */
public class DTDElementType extends DTDType implements IDTDElementType
{
   /** element type name*/
   private String _typeName = null;
   /** element reference */
   private DTDElement _refElement = null;

   DTDElementType(ParserRecorder locNode)
   {
      super(locNode);
   }

   /**
    * Gets the element reference
    * 
    * @return the element reference
    */
   public IDTDElement getElementReference()
   {
      // This is null until setElementReference links a declaration. isElementType reports the same
      // thing.
      return _refElement;
   }

   /**
    * {@inheritDoc}
    */
   public String getName()
   {
      return _typeName;
   }

   /**
    * {@inheritDoc}
    */
   public int getNodeType()
   {
      return IXMLNodeType.DTD_ELEMENT_TYPE;
   }

   /**
    * Checks if there is a element reference
    * 
    * @return true if there is an element reference
    */
   public boolean isElementType()
   {
      if (_refElement != null) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public String toString()
   {
      // This can return null if no name was set.
      return getName();
   }

   /**
    * {@inheritDoc}
    */
   void accept0(XMLVisitor visitor)
   {
      visitor.visit(this);
      visitor.endVisit(this);
   }

   /**
    * {@inheritDoc}
    */
   final void checkValidation1() throws XMLParseException
   {
      // The name must not be null, empty or whitespace only; for example, "  " is rejected.
      if ((_typeName == null) || (_typeName.trim().length() <= 0)) {
         throw new XMLParseException("Invalid type name '" + _typeName + "' on line " + getStartLine());
      }
   }

   /**
    * {@inheritDoc}
    */
   void parseNode0(String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node)
   {
      // The position moves by the name text, so the stored name must match the source exactly.
      currentLocation.getLocation().goToLocation(getName());
   }

   /**
    * Adds a element reference to this type
    * 
    * @param ref - the referenced element.
    */
   void setElementReference(DTDElement ref)
   {
      // Each call replaces any earlier reference.
      _refElement = ref;
   }

   /**
    * Sets the name of this type
    * 
    * @param name - name of this type
    */
   void setTypeName(String name)
   {
      // The name is not checked here. checkValidation1 rejects a null or blank name later.
      _typeName = name;
   }
}
