/*
 * Parses the default part of an attribute definition: a keyword such as #REQUIRED or #IMPLIED, a
 * literal default value, or #FIXED followed by a value. parseNode reads the next token and maps it
 * through DTDDataType.createValueType. A DTDValue is parsed when no keyword matched or when the
 * keyword is #FIXED. parseNode and postParseNode then both place the end at whichever child was
 * read last, so parsing of the enclosing declaration resumes right after it.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDAttListValue;
import com.ellelia.jtest.parser.api.xml.IDTDDataType;
import com.ellelia.jtest.parser.api.xml.IDTDValue;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

/**
 * The attlist value fragment, which indicate the default value of the attlist.
 */
public class DTDAttListValue extends DTDNode implements IDTDAttListValue
{
   /**
    * Either field can be null: _dataType when the token is not a keyword, _defaultValue when the
    * keyword is one other than #FIXED.
    */
   private DTDDataType _dataType = null;
   private DTDValue _defaultValue = null;

   DTDAttListValue(ParserRecorder locNode)
   {
      super(locNode);      
   }

   /**
    * Gets the data type of the attribute value.
    * <p>
    * Data type rules:
    * <ul>
    * <li>#IMPLIED - the attribute value is not compulsory</li>
    * <li>#REQUIRED - The value is compulsory</li>
    * <li>#FIXED - this value contains an default value which is not changable
    * </ul> 
    * @return the data type of the attribute
    */
   public IDTDDataType getDataType()
   {
      return _dataType;
   }

   /**
    * Gets the default value of the value
    * 
    * @return the default value
    */
   public IDTDValue getDefaultValue()
   {
      return _defaultValue;
   }

   /**
    * {@inheritDoc}
    */
   public int getNodeType()
   {
      return IXMLNodeType.DTD_ATTLIST_VALUE;
   }

   /**
    * {@inheritDoc}
    */
   public String toString()
   {
      // Prints the keyword and a space, then the default value. A #FIXED node prints "#FIXED "
      // followed by the value's text, and a keyword-only node such as "#IMPLIED " keeps its
      // trailing space.
      StringBuffer str = new StringBuffer("");
      if (_dataType != null) {
         str.append(getDataType()).append(" ");
      }
      if (_defaultValue != null) {
         str.append(getDefaultValue());
      }

      return str.toString();
   }

   /**
    * {@inheritDoc}
    */
   void accept0(XMLVisitor visitor)
   {
      boolean visitChildren = visitor.visit(this);
      if (visitChildren) {
         acceptChild(visitor, _dataType);
         acceptChild(visitor, _defaultValue);
      }
      visitor.endVisit(this);
   }

   /**
    * {@inheritDoc}
    */
   final void checkValidation0() throws XMLParseException
   {
      // Both parts are optional here, so only the ones present are validated.
      if (_dataType != null) {
         _dataType.checkValidation();
      }
      if (_defaultValue != null) {
         _defaultValue.checkValidation();
      }
   }

   /**
    * {@inheritDoc}
    */
   boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only,
                     Node optional_node) throws XMLParseException, XMLValidationException
   {
      setStartLocation(currentLocation.getLocation());

      // Reads a token that stops at '>' and tests whether it is a known keyword. For "#REQUIRED"
      // createValueType returns a REQUIRED data type; for a literal such as "yes" it returns null.
      String token = XMLUtil.parseToken(file_content, currentLocation, new char[] { '>' });
      DTDDataType dataType = DTDDataType.createValueType(token, currentLocation);
      if (dataType != null) {
         _dataType = dataType;
         _dataType.setParent(this);
         _dataType.parse(file_content, currentLocation, valid_xml_only, optional_node);
      }

      // A default value is read only when the token was not a keyword or was #FIXED; other
      // keywords such as #REQUIRED or #IMPLIED end the value here.
      if ((_dataType == null) || (_dataType.isFixed())) {

         // After #FIXED the location moves past the keyword before the value is read; without a
         // keyword the value is read from the current position.
         if (_dataType != null) {
            currentLocation.getLocation().goToNextLocation(file_content);
         }

         currentLocation.getLocation().skipWhitespace(file_content);
         _defaultValue = new DTDValue(currentLocation);
         _defaultValue.setParent(this);
         _defaultValue.parse(file_content, currentLocation, valid_xml_only, optional_node);
      }

      // At this point at least one child exists, because a null _dataType forces a _defaultValue,
      // so the else branch runs only with a data type. The location is set to that child's end so
      // that the caller continues from there.
      if (_defaultValue != null) {
         currentLocation.getLocation().setLocation(_defaultValue.getEndLine(), _defaultValue.getEndPosition(),
                                                   _defaultValue.getEndColumn());
      }
      else {
         currentLocation.getLocation().setLocation(_dataType.getEndLine(), _dataType.getEndPosition(),
                                                   _dataType.getEndColumn());
      }

      return false;
   }

   /**
    * {@inheritDoc}
    */
   void postParseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node)
   {
      // Relies on the same rule as parseNode: with no default value a data type was parsed, so
      // this node ends where the last child it read ends.
      if (_defaultValue != null) {
         setEndLocation(_defaultValue.getEndLine(), _defaultValue.getEndPosition(), _defaultValue.getEndColumn());
      }
      else {
         setEndLocation(_dataType.getEndLine(), _dataType.getEndPosition(), _dataType.getEndColumn());
      }
   }
}
