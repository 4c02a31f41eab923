/*
 * Base for DTD content types that may be followed by an occurrence sign. The final parseNode
 * records the start, lets a subclass parse the type through parseNode0, then looks at the next
 * character; if that is ?, * or +, it attaches a DTDTypeRegExp child. checkValidation0 validates
 * that optional child before running the subclass's checkValidation1. createDTDType builds a data
 * type for names DTDDataType recognises and an element type for any other name.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDType;
import com.ellelia.jtest.parser.api.xml.IDTDTypeRegExp;

import org.w3c.dom.Node;

public abstract class DTDType extends DTDNode implements IDTDType
{
   /**
    * Null when no sign follows the type; package-visible so parsing and setRegExp can set it.
    */
   DTDTypeRegExp           _regExp   = null;

   DTDType(XMLNode.ParserRecorder locNode)
   {
      super(locNode);
   }

   @Override
   public IDTDTypeRegExp getRegExp()
   {
      return _regExp;
   }

   @Override
   final void checkValidation0() throws XMLParseException
   {
      // The sign is optional, so it is validated only when present.
      if(_regExp != null)
         _regExp.checkValidation();
      checkValidation1();
   }

   // Subclass implements this method for checking validation
   abstract void checkValidation1() throws XMLParseException;

   @Override
   final boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only,
         Node optional_node) throws XMLParseException, XMLValidationException
   {
      setStartLocation(currentLocation.getLocation());

      parseNode0(file_content, currentLocation, valid_xml_only, optional_node);

      // an optional '?', '*' or '+' sign may follow the type
      char ch = file_content.charAt(currentLocation.getLocation().getPosition() + 1);
      _regExp = DTDTypeRegExp.createRegExp(ch, currentLocation);
      if(_regExp != null)
      {
         // Step onto the sign before the sign node records its start location.
         currentLocation.getLocation().goToNextLocation(file_content);
         _regExp.setParent(this);
         _regExp.parse(file_content, currentLocation, valid_xml_only, optional_node);
      }

      return false;
   }

   abstract void parseNode0(String file_content, ParserRecorder currentLocation, boolean valid_xml_only,
         Node optional_node) throws XMLParseException, XMLValidationException;

   @Override
   void postParseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node)
   {
      // The end location is recorded before advancing, so it marks the type's last character or
      // its sign.
      setEndLocation(currentLocation.getLocation());

      currentLocation.getLocation().goToNextLocation(file_content);
   }

   void setRegExp(DTDTypeRegExp regexp)
   {
      _regExp = regexp;
   }

   static DTDType createDTDType(String file_content, ParserRecorder currentLocation, int ep)
   {
      // The token stops at any character that can follow a type in a content model, with ep as the
      // bound; for "child+," the name is "child".
      String name = XMLUtil.parseToken(file_content, currentLocation, new char[] { ',', '>', '|', ')', '+', '*', '?' },
            ep);

      // A blank name yields null, which callers must handle.
      if(name == null || name.trim().length() == 0)
         return null;

      // When createValueType returns null, the name is treated as an element type name.
      DTDType dtype = DTDDataType.createValueType(name, currentLocation);
      if(dtype == null)
      {
         dtype = new DTDElementType(currentLocation);
         ((DTDElementType) dtype).setTypeName(name);
      }
      return dtype;
   }
}
