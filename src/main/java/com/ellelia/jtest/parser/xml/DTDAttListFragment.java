/*
 * Parses one attribute definition inside an ATTLIST, such as "src CDATA #IMPLIED", into three
 * child nodes read in a fixed order. A DTDName holds the attribute, a DTDType its type, and a
 * DTDAttListValue the default part. Each child is given this fragment as parent and then parsed at
 * the shared location, which moves forward for the next one. accept0 and checkValidation0 go over
 * the children in the same name, type, value order.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDAttListFragment;
import com.ellelia.jtest.parser.api.xml.IDTDAttListValue;
import com.ellelia.jtest.parser.api.xml.IDTDName;
import com.ellelia.jtest.parser.api.xml.IDTDType;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

/**
 * Atribute name and the attribute values.
 * <br>
 * Represents a file fragment like this:
 * 
 * <pre>
 * <![CDATA[
 * 
 * src CDATA #IMPLIED
 * 
 * ]]>
 * </pre>
 */
public class DTDAttListFragment extends DTDNode implements IDTDAttListFragment
{
   /**
    * These three children stay null until parseNode fills them; checkValidation0 requires all
    * three.
    */
   private DTDName _attName = null;
   private DTDType _attType = null;
   private DTDAttListValue _attValue = null;

   DTDAttListFragment(ParserRecorder locNode)
   {
      super(locNode);
   }

   /**
    * Gets the attribute name
    * 
    * @return the attribute name
    */
   public IDTDName getAttListName()
   {
      return _attName;
   }

   /**
    * Gets the attribute type
    * 
    * @return the attribute type
    */
   public IDTDType getAttListType()
   {
      return _attType;
   }

   /**
    * Gets the attribute value
    * 
    * @return the attribute value
    */
   public IDTDAttListValue getAttListValue()
   {
      return _attValue;
   }

   /**
    * {@inheritDoc}
    */
   public int getNodeType()
   {
      return IXMLNodeType.DTD_ATTLIST_FRAGMENT;
   }

   /**
    * {@inheritDoc}
    */
   public String toString()
   {
      // Joins the three parts with single spaces; a part that is still null prints as "null".
      String str = getAttListName() + " " + getAttListType() + " " + getAttListValue();
      return str;
   }

   /**
    * {@inheritDoc}
    */
   void accept0(XMLVisitor visitor)
   {
      boolean visitChildren = visitor.visit(this);
      if (visitChildren) {
         acceptChild(visitor, _attName);
         acceptChild(visitor, _attType);
         acceptChild(visitor, _attValue);
      }
      visitor.endVisit(this);
   }

   /**
    * {@inheritDoc}
    */
   final void checkValidation0() throws XMLParseException
   {
      // Checks run over name, type and value in turn. Each present part is validated before the
      // next one is tested for null, so the first missing or invalid part decides the exception.
      if (_attName == null) {
         throw new XMLParseException("Attribute name is missing on line " + getStartLine());
      }

      _attName.checkValidation();

      if (_attType == null) {
         throw new XMLParseException("Attribute type is missing on line " + getStartLine());
      }

      _attType.checkValidation();

      if (_attValue == null) {
         throw new XMLParseException("Attribute value is missing on line " + getStartLine());
      }

      _attValue.checkValidation();

   }

   /**
    * {@inheritDoc}
    */
   boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only,
                     Node optional_node) throws XMLParseException, XMLValidationException
   {

      setStartLocation(currentLocation.getLocation());
      // get attribute name
      _attName = new DTDName(currentLocation);
      _attName.setParent(this);
      _attName.parse(file_content, currentLocation, valid_xml_only, optional_node);

      // go to type token
      currentLocation.getLocation().goToNextLocation(file_content);
      // After the name, the position moves to the type token. ep, the next '>' from there, is
      // handed to createDTDType as its limit.
      currentLocation.getLocation().skipWhitespace(file_content);

      int ep = file_content.indexOf(">", currentLocation.getLocation().getPosition());
      // get attribute type
      char ch = file_content.charAt(currentLocation.getLocation().getPosition());
      // An opening '(' marks a parenthesised type such as "(left|right)", which is read as a
      // DTDGroupType; any other token goes to createDTDType.
      if (ch == '(') {
         _attType = new DTDGroupType(currentLocation);
      }
      else {
         _attType = DTDType.createDTDType(file_content, currentLocation, ep);
      }

      // A null here means the token was not recognised as a type, and it is reported.
      if (_attType == null) {
         currentLocation.handleException("Cannot find ATTLIST type", true, false);
      }
      _attType.setParent(this);
      _attType.parse(file_content, currentLocation, valid_xml_only, optional_node);

      // go next data type token
      currentLocation.getLocation().skipWhitespace(file_content);

      // get attribute value
      _attValue = new DTDAttListValue(currentLocation);
      _attValue.setParent(this);
      // The value node reads the keyword and any default value after the type, and leaves the
      // location at the end of what it read.
      _attValue.parse(file_content, currentLocation, valid_xml_only, optional_node);
      
      return false;
   }
}
