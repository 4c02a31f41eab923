/*
 * Parses the body of an <!ELEMENT ...> declaration: first the element name as a DTDName, then its
 * content model. A content model that opens with '(' becomes a DTDGroupType, and any other token,
 * such as EMPTY or ANY, goes through DTDType.createDTDType. Both children get this fragment as
 * parent. The enclosing DTDElement checks the closing '>' afterwards, and postParseNode ends this
 * node where the content model ends.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDElementFragment;
import com.ellelia.jtest.parser.api.xml.IDTDName;
import com.ellelia.jtest.parser.api.xml.IDTDType;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

/**
 * Possible values:
 * <ul>
 *  <li>EMPTY
 *  <li>#PCDATA
 *  <li>"BookList"(e.g. value="book")
 *  <li>ANY
 * </ul>
 */
public class DTDElementFragment extends DTDNode implements IDTDElementFragment
{
   /** Element name */
   private DTDName _currentElementName = null;
   /** Element broken up and put in a tree structure */
   private DTDType _childrenElementRef = null;

   DTDElementFragment(ParserRecorder locNode)
   {
      super(locNode);      
   }

   /**
    * {@inheritDoc}
    */
   public IDTDType getChildenType()
   {
      return _childrenElementRef;
   }

   /**
    * {@inheritDoc}
    */
   public IDTDName getElementName()
   {
      return _currentElementName;
   }

   /**
    * {@inheritDoc}
    */
   public int getNodeType()
   {
      return IXMLNodeType.DTD_ELEMENT_FRAGMENT;
   }

   /**
    * {@inheritDoc}
    */
   public String toString()
   {
      // Name and content model are separated by one space; a part that is still null prints as
      // "null".
      String str = getElementName() + " " + getChildenType();
      return str;
   }

   /**
    * {@inheritDoc}
    */
   void accept0(XMLVisitor visitor)
   {
      // The name is visited before the content model, and only when visit returns true; endVisit
      // runs either way.
      boolean visitChildren = visitor.visit(this);
      if (visitChildren) {
         acceptChild(visitor, _currentElementName);
         acceptChild(visitor, _childrenElementRef);
      }
      visitor.endVisit(this);
   }

   /**
    * {@inheritDoc}
    */
   final void checkValidation0() throws XMLParseException
   {
      // Both children are required. The name is validated before the content model is checked, so
      // a bad name is reported first.
      if (_currentElementName == null) {
         throw new XMLParseException("Missing element name on line" + getStartLine());
      }

      _currentElementName.checkValidation();

      if (_childrenElementRef == null) {
         throw new XMLParseException("Missing element reference on line" + getStartLine());
      }

      _childrenElementRef.checkValidation();
   }

   /**
    * {@inheritDoc}
    */
   boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only,
                     Node optional_node) throws XMLParseException, XMLValidationException
   {
      // Sets the start location.
      setStartLocation(currentLocation.getLocation());

      _currentElementName = new DTDName(currentLocation);
      _currentElementName.setParent(this);
      _currentElementName.parse(file_content, currentLocation, valid_xml_only, optional_node);

      // go to type token
      currentLocation.getLocation().goToNextLocation(file_content);
      currentLocation.getLocation().skipWhitespace(file_content);

      // ep is the next '>' after the name; it bounds the search for a keyword content model passed
      // to createDTDType.
      int ep = file_content.indexOf(">", currentLocation.getLocation().getPosition());
      // Get Element type
      char ch = file_content.charAt(currentLocation.getLocation().getPosition());
      // For "<!ELEMENT location (centre)>" the character here is '(' and the group type reads
      // "(centre)"; for "<!ELEMENT br EMPTY>" the keyword path is taken.
      if (ch == '(') {
         // Get group of child element
         _childrenElementRef = new DTDGroupType(currentLocation);
      }
      else {
         // Get element child
         _childrenElementRef = DTDType.createDTDType(file_content, currentLocation, ep);
      }

      // A null here means no content model was recognised, and this is reported before the type is
      // parsed.
      if (_childrenElementRef == null) {
         currentLocation.handleException("Cannot find ELEMENT type", true, false);
      }
      _childrenElementRef.setParent(this);
      _childrenElementRef.parse(file_content, currentLocation, valid_xml_only, optional_node);
      
      return false;
   }
   
   /**
    * {@inheritDoc}
    */
   void postParseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only,
         Node optional_node)
   {
      // Uses the content model's end, so this node's range stops there and leaves any whitespace
      // and the closing '>' to the enclosing DTDElement.
      setEndLocation(_childrenElementRef.getEndLine(), _childrenElementRef.getEndPosition(),
            _childrenElementRef.getEndColumn());
   }
}
