/*
 * Leaf DTD node holding one symbol token, read by XMLUtil.parseToken. parseNode stores the token
 * and moves the location over it, and checkValidation0 rejects a null or blank symbol.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDSymbol;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

public class DTDSymbol extends DTDNode implements IDTDSymbol
{
   private String _symbol = null;

   DTDSymbol(XMLNode.ParserRecorder locNode)
   {
      super(locNode);
   }

   @Override
   public int getNodeType()
   {
      return IXMLNodeType.DTD_SYMBOL;
   }

   @Override
   public String getSymbol()
   {
      return _symbol;
   }

   @Override
   public String toString()
   {
      return getSymbol();
   }

   @Override
   void accept0(XMLVisitor visitor)
   {
      // The node has no children, so the result of visit is ignored and endVisit always follows
      // immediately.
      visitor.visit(this);
      visitor.endVisit(this);
   }

   @Override
   final void checkValidation0() throws XMLParseException
   {
      // Because of trim, a symbol made only of whitespace fails here, the same as null or empty.
      if(_symbol == null || _symbol.trim().length() <= 0)
         throw new XMLParseException("Invalid symbol name '" + _symbol + "' on line " + getStartLine());
   }

   @Override
   boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node)
   {
      setStartLocation(currentLocation.getLocation());

      // No delimiter array is passed here, unlike the type and value parsers.
      String symbol = XMLUtil.parseToken(file_content, currentLocation, null);
      setSymbol(symbol);
      // goToLocation is given the token text rather than a position.
      currentLocation.getLocation().goToLocation(getSymbol());

      return false;
   }

   void setSymbol(String symbol)
   {
      _symbol = symbol;
   }
}
