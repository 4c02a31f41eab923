/*
 * Leaf node for a quoted DTD value. parseNode checks the opening quote, reads the text up to the
 * matching quote through XMLUtil.parseToken, and leaves the location on the closing quote.
 * checkValidation0 rejects a value that is null or only whitespace.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDValue;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class DTDValue extends DTDNode implements IDTDValue
{
   private String _value = null;

   DTDValue(XMLNode.ParserRecorder locNode)
   {
      super(locNode);
   }

   @Override
   public int getNodeType()
   {
      return IXMLNodeType.DTD_VALUE;
   }

   @Override
   public String getValue()
   {
      return _value;
   }

   @Override
   public String toString()
   {
      return getValue();
   }

   @Override
   void accept0(XMLVisitor visitor)
   {
      visitor.visit(this);
      visitor.endVisit(this);
   }

   @Override
   final void checkValidation0() throws XMLParseException
   {
      // trim makes a whitespace-only value invalid, as well as null.
      if(_value == null || _value.trim().length() <= 0)
         throw new XMLParseException("Invalid DTD value '" + _value + "' on line " + getStartLine());
   }

   @Override
   boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node)
         throws XMLParseException
   {
      setStartLocation(currentLocation.getLocation());

      char ch = file_content.charAt(currentLocation.getLocation().getPosition());
      // Only a double or single quote may open the value.
      if(ch != '\"' && ch != '\'')
      {
         currentLocation.handleException("Illegal quote character :" + ch, true, false);
      }
      // The token starts just after the opening quote and stops at the same quote character, so
      // "it's" in double quotes keeps its apostrophe.
      String token = XMLUtil.parseToken(file_content, currentLocation.getLocation().getPosition() + 1,
            new char[] { ch }, true, true, -1);

      _value = token;

      // Step off the opening quote, then skip ahead to the matching quote so parsing resumes from
      // the closing delimiter.
      currentLocation.getLocation().goToNextLocation(file_content);
      currentLocation.getLocation().skipToChar(file_content, ch);

      return false;
   }

   void setValue(String v)
   {
      _value = v;
   }
}
