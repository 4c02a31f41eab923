package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDAttList;
import com.ellelia.jtest.parser.api.xml.IDTDElement;
import com.ellelia.jtest.parser.api.xml.IDTDElementFragment;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

/**
 * Element declaration.
 * <p>
 * For example, a declaration of the element "location" whose content is the element "centre",
 * contains the DTDElementFragment: <br>
 * <![CDATA[
 * <!ELEMENT location (centre)>
 * ]]>
 * </p>
 */
public class DTDElement extends DTDNode implements IDTDElement
{
   /**
    * Element fragment.
    */
   private DTDElementFragment _elementFrag = null;
   /**
    * Attlist references.
    */
   private DTDAttList _attListRefList = null;

   DTDElement(ParserRecorder locNode)
   {
      super(locNode);      
   }

   /**
    * Gets the attlist reference for this element.
    * 
    * @return the attlist reference for this element.
    */
   public IDTDAttList getAttListReference()
   {
      // This is null until setAttListReference links an ATTLIST.
      return _attListRefList;
   }

   /**
    * Gets the element fragment.
    * 
    * @return the element fragment
    */
   public IDTDElementFragment getElementFragment()
   {
      return _elementFrag;
   }

   /**
    * {@inheritDoc}
    */
   public int getNodeType()
   {
      return IXMLNodeType.DTD_ELEMENT;
   }

   /**
    * {@inheritDoc}
    */
   public String toString()
   {
      // For example "<!ELEMENT location (centre)>". A missing fragment prints as "null".
      String str = "<!ELEMENT " + getElementFragment() + ">";
      return str;
   }

   /**
    * {@inheritDoc}
    */
   void accept0(XMLVisitor visitor)
   {
      // Only the fragment is visited. The linked ATTLIST is not a child and is never visited from
      // here.
      boolean visitChildren = visitor.visit(this);
      if (visitChildren) {
         acceptChild(visitor, _elementFrag);
      }
      visitor.endVisit(this);
   }

   /**
    * {@inheritDoc}
    */
   final void checkValidation0() throws XMLParseException
   {
      // The fragment is required. checkValidation0 never looks at the ATTLIST reference.
      if (_elementFrag == null) {
         throw new XMLParseException("Missing element fragment on line " + getStartLine());
      }

      _elementFrag.checkValidation();
   }

   /**
    * {@inheritDoc}
    */
   boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only,
                     Node optional_node) throws XMLParseException, XMLValidationException
   {
      // The position must be on the '<' that opens "<!ELEMENT".
      char ch = file_content.charAt(currentLocation.getLocation().getPosition());
      if (ch != '<') {
         currentLocation.handleException("Illegal open tag character in <!ELEMENT > : " + ch, true, false);
      }
      // The start is recorded before advancing, so it points at '<'.
      setStartLocation(currentLocation.getLocation());
      currentLocation.getLocation().goAfterLocation(file_content, "<!ELEMENT");

      // get element fragment name and type
      currentLocation.getLocation().skipWhitespace(file_content);
      _elementFrag = new DTDElementFragment(currentLocation);
      _elementFrag.setParent(this);
      _elementFrag.parse(file_content, currentLocation, valid_xml_only, optional_node);

      // Whitespace is allowed between the content type and the closing '>'.
      currentLocation.getLocation().skipWhitespace(file_content);
      ch = file_content.charAt(currentLocation.getLocation().getPosition());
      if (ch != '>') {
         currentLocation.handleException("Illegal close tag character in <!ELEMENT > : " + ch, true, false);
      }

      return false;
   }

   /**
    * Sets up the attlist reference for this element.
    * 
    * @param attlist - attlist reference.
    */
   void setAttListReference(DTDAttList attlist)
   {
      // Each call replaces the earlier reference, so an element keeps only one ATTLIST.
      _attListRefList = attlist;
   }

}
