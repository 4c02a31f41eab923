/*
 * Models a DTD external reference that starts with the SYSTEM keyword. Unlike the PUBLIC form it
 * has no identifier, so parseNode0 only reads and checks the keyword, and checkValidation1 has
 * nothing to check. The URI reference comes from the inherited _uriRef field. accept0 visits it
 * after the keyword, and toString appends it when it is set.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDSystemExternalReference;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class DTDSystemExternalReference extends DTDExternalReference implements IDTDSystemExternalReference
{

   DTDSystemExternalReference(XMLNode.ParserRecorder locNode)
   {
      super(locNode);
   }

   @Override
   public int getNodeType()
   {
      return IXMLNodeType.DTD_SYSTEM;
   }

   @Override
   public String toString()
   {
      // Adding "" turns the keyword into a string, giving "null" if the keyword has not been
      // parsed.
      String str = getKeyword() + "";
      if(_uriRef != null)
      {
         str += " " + getURIReference();
      }
      return str;
   }

   @Override
   void accept0(XMLVisitor visitor)
   {
      boolean visitChildren = visitor.visit(this);
      if(visitChildren)
      {
         acceptChild(visitor, (DTDKeyword) getKeyword());
         acceptChild(visitor, (DTDValue) getURIReference());
      }
      visitor.endVisit(this);
   }

   /**
    * Left empty because a SYSTEM reference carries no identifier to validate.
    */
   @Override
   final void checkValidation1()
   {}

   @Override
   boolean parseNode0(String file_content, ParserRecorder currentLocation, boolean valid_xml_only,
         Node optional_node) throws XMLParseException, XMLValidationException
   {
      setStartLocation(currentLocation.getLocation());

      // keyword 
      _keyword = new DTDKeyword(currentLocation);
      _keyword.setParent(this);
      _keyword.parse(file_content, currentLocation, valid_xml_only, optional_node);

      // The match is exact and case-sensitive; any other keyword text is reported through
      // handleException.
      if(!"SYSTEM".equals(_keyword.getKeyword()))
      {
         currentLocation.handleException("Illegal SYSTEM keyword : " + _keyword.getKeyword(), true, false);
      }

      // Leaves the position on the first non-whitespace character after the keyword.
      currentLocation.getLocation().goToNextLocation(file_content);
      currentLocation.getLocation().skipWhitespace(file_content);

      return false;
   }

}
