/*
 * Models a DTD external reference that starts with the PUBLIC keyword. It holds the keyword, a
 * quoted public identifier and, through the inherited _uriRef field, an optional URI reference.
 * parseNode0 reads the keyword, checks it, then reads the identifier, moving the shared
 * ParserRecorder location past each piece. checkValidation1 requires the identifier to be present.
 * accept0 walks the keyword, the identifier and the URI reference in that order, and toString
 * joins them with spaces.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDIdentifier;
import com.ellelia.jtest.parser.api.xml.IDTDPublicExternalReference;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class DTDPublicExternalReference extends DTDExternalReference implements IDTDPublicExternalReference
{

   /**
    * Set only in parseNode0, so it stays null until parsing reaches the identifier;
    * checkValidation1 reports that null as a missing identifier.
    */
   private DTDIdentifier _id = null;

   DTDPublicExternalReference(XMLNode.ParserRecorder locNode)
   {
      super(locNode);
   }

   @Override
   public IDTDIdentifier getIdentifier()
   {
      return _id;
   }

   @Override
   public int getNodeType()
   {
      return IXMLNodeType.DTD_PUBLIC;
   }

   @Override
   public String toString()
   {
      // String concatenation prints an unset identifier as "null"; the URI part is appended only
      // when the inherited _uriRef is set.
      String str = getKeyword() + " " + getIdentifier();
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
         acceptChild(visitor, (DTDIdentifier) getIdentifier());
         acceptChild(visitor, (DTDValue) getURIReference());
      }
      // endVisit runs even when visit returned false, so each visit call is paired with exactly
      // one endVisit.
      visitor.endVisit(this);
   }

   @Override
   final void checkValidation1() throws XMLParseException
   {
      // check DTD identifier
      if(_id == null)
         throw new XMLParseException("Missing DTD identifier on line " + getStartLine());
      _id.checkValidation();
   }

   @Override
   boolean parseNode0(String file_content, ParserRecorder currentLocation, boolean valid_xml_only,
         Node optional_node) throws XMLParseException, XMLValidationException
   {
      setStartLocation(currentLocation.getLocation());

      // keyword 
      _keyword = new DTDKeyword(currentLocation);
      _keyword.setParent(this);
      _keyword.parse(file_content, currentLocation, valid_xml_only, optional_node);

      // The match is exact and case-sensitive, so a lowercase "public" is also reported through
      // handleException.
      if(!"PUBLIC".equals(_keyword.getKeyword()))
      {
         currentLocation.handleException("Illegal PUBLIC keyword : " + _keyword.getKeyword(), true, false);
      }

      // Step off the keyword's last character and over any whitespace, so the position lands on
      // the identifier's opening quote.
      currentLocation.getLocation().goToNextLocation(file_content);
      currentLocation.getLocation().skipWhitespace(file_content);

      //identifier
      char quote = file_content.charAt(currentLocation.getLocation().getPosition());
      if(quote != '\"' && quote != '\'')
      {
         currentLocation.handleException("Illegal quote character : " + quote, true, false);
      }
      _id = new DTDIdentifier(String.valueOf(quote), currentLocation);
      _id.setParent(this);
      _id.parse(file_content, currentLocation, valid_xml_only, optional_node);

      // Leaves the location on the first non-whitespace character after the identifier; the URI
      // reference is not read in this method.
      currentLocation.getLocation().goToNextLocation(file_content);
      currentLocation.getLocation().skipWhitespace(file_content);

      return false;
   }

}
