/*
 * Leaf node for the occurrence sign after a DTD type, stored as an int flag. The flag is 1 for
 * '*', 2 for '+' and 3 for '?'. createRegExp maps a character to a node with that flag, or to null
 * for any other character, and getSignName and the is methods map the flag back. parseNode only
 * records the start location, because DTDType moves onto the sign before parsing this node.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDTypeRegExp;
import com.ellelia.jtest.parser.api.xml.IXMLLeafNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public final class DTDTypeRegExp extends DTDNode implements IXMLLeafNode, IDTDTypeRegExp
{
   /**
    * The default -1 makes every is method return false; setSignFlag accepts any int.
    */
   private int               _signFlag  = -1;

   private DTDTypeRegExp(int flag, XMLNode.ParserRecorder locNode)
   {
      super(locNode);
      _signFlag = flag;
   }

   @Override
   public int getNodeType()
   {
      return IXMLNodeType.DTD_TYPE_REGEXP;
   }

   @Override
   public String getSignName()
   {
      // A flag outside 1 to 3 gives an empty sign name.
      if(isZeroOrMore())
         return "*";
      else if(isOneOrMore())
         return "+";
      else if(isOneOrNone())
         return "?";
      else
         return "";
   }

   @Override
   public boolean isOneOrMore()
   {
      if(_signFlag == 2)
         return true;
      return false;
   }

   @Override
   public boolean isOneOrNone()
   {
      if(_signFlag == 3)
         return true;
      return false;
   }

   @Override
   public boolean isZeroOrMore()
   {
      if(_signFlag == 1)
         return true;
      return false;
   }

   @Override
   public String toString()
   {
      return getSignName();
   }

   @Override
   void accept0(XMLVisitor visitor)
   {
      visitor.visit(this);
      visitor.endVisit(this);
   }

   @Override
   void checkValidation0() throws XMLParseException
   {
      // Only 0 is rejected here; -1 or any other unknown value passes validation and prints as "".
      if(_signFlag == 0)
         throw new XMLParseException("Invalid DTD regular expression sign on line " + getStartLine());
   }

   @Override
   boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node)
   {
      // Consumes nothing, since the location already points at the sign.
      setStartLocation(currentLocation.getLocation());
      return false;
   }

   void setSignFlag(int flag)
   {
      _signFlag = flag;
   }

   static DTDTypeRegExp createRegExp(char ch, ParserRecorder currentLocation)
   {
      if(ch == '?')
         return new DTDTypeRegExp(3, currentLocation);
      else if(ch == '*')
         return new DTDTypeRegExp(1, currentLocation);
      else if(ch == '+')
         return new DTDTypeRegExp(2, currentLocation);
      // Any other character, including whitespace, ',' or ')', means the type has no sign.
      return null;
   }
}
