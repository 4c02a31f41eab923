package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IText;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

/**
 * A text node object is a block of text between tags in an element
 * or document. Text nodes are located in TextBody nodes.
 */
public class Text extends TextCharacters implements IText
{
   private String            _data             = null;

   Text(XMLNode.ParserRecorder locNode)
   {
      super(locNode);
   }

   /**
    * Returns the text content of the node. For example, the following text:<BR>
    * &lt;child&gt;this&lt;/child&gt;<BR>
    * returns "this" for the text content of the node
    * @return The content of the node
    */
   public String getData()
   {
      return _data;
   }

   @Override
   public int getNodeType()
   {
      return IXMLNodeType.TEXT;
   }

   /**
    * Determine if a text node only contains whitespaces or not.
    */
   public boolean isWhitespaces()
   {
      // String.trim removes every character up to U+0020, so control characters also count as
      // whitespace.
      if(_data.trim().length() == 0)
         return true;

      return false;
   }

   @Override
   public String toString()
   {
      return getData();
   }

   @Override
   void accept0(XMLVisitor visitor)
   {
      visitor.visit(this);
      visitor.endVisit(this);
   }

   @Override
   final void checkValidation1() throws XMLParseException
   {
      // Only empty text fails validation. Whitespace-only text is valid here.
      if(_data == null || _data.length() <= 0)
         throw new XMLParseException("Invalid text '" + _data + "' on line " + getStartLine());
   }

   @Override
   boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node)
   {
      setStartLocation(currentLocation.getLocation());

      // Stop at a tag start, a "]>" end or a line break; inside script text,
      // stop only at the closing script tag or a line break
      String regexp = "(\\][\\s]*\\>|\\<|\\r|\\n)";
      IXMLNode parent = getParent();
      // Inside script text a bare '<' must not end the node, so only a closing script tag or a
      // line break stops it.
      if(parent != null && parent.getNodeType() == IXMLNodeType.TEXT_BODY)
      {
         TextBody textBody = (TextBody) parent;
         if(textBody.isScriptText())
         {
            regexp = "(?i)(\\</\\s*script|\\r|\\n)";
         }
      }
      Object[] epPosition = currentLocation.getLocation().find(file_content, currentLocation.getLocation().getPosition(),
            regexp, 0);
      int ep = -1;
      // With no stop found, the text runs to the end of the content.
      if(epPosition == null)
         ep = file_content.length();
      else
         ep = ((Integer) epPosition[0]).intValue();

      // The stop itself is excluded. For example, "ab<c" starting at position 0 stops at 2 and
      // gives "ab", and a line break always ends a Text node.
      _data = new String(file_content.substring(getStartPosition(), ep));

      // Moves the location using the text just taken.
      currentLocation.getLocation().goToLocation(_data);

      return false;
   }
}
