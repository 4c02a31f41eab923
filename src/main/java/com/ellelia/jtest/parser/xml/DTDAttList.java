/*
 * Parses and models one <!ATTLIST ...> declaration. parseNode checks for the opening '<', steps
 * past the keyword and reads the element type. It then builds a DTDAttListFragment for each
 * attribute definition until the position reaches the next '>'. The element type and every
 * fragment get this node as parent, so accept0 walks them beneath it, and checkValidation0
 * validates the element type before the fragments.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDAttList;
import com.ellelia.jtest.parser.api.xml.IDTDAttListFragment;
import com.ellelia.jtest.parser.api.xml.IDTDElementType;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * <!ATTLIST - Defines the attributes of an element.
 */
public class DTDAttList extends DTDNode implements IDTDAttList
{
   /**
    * Reference element type
    */
   private DTDElementType _elementType = null;
   /**
    * List of DTDAttListFragment
    */
   private final List<DTDAttListFragment> _attListFragment = new ArrayList<DTDAttListFragment>();

   DTDAttList(ParserRecorder locNode)
   {
      super(locNode);      
   }

   /**
    * Gets the attlist fragment
    * 
    * @return the attlist fragment
    */
   public IDTDAttListFragment[] getAttListFragments()
   {
      // Copies the list into a new array on each call, so a caller that changes the array leaves
      // this node's fragments untouched; the order is the order in which parseNode added them.
      return _attListFragment.toArray(new DTDAttListFragment[_attListFragment.size()]);
   }

   /**
    * Gets the reference element type
    * 
    * @return the reference element type
    */
   public IDTDElementType getElementType()
   {
      return _elementType;
   }

   /**
    * {@inheritDoc}
    */
   public int getNodeType()
   {
      return IXMLNodeType.DTD_ATTLIST;
   }

   /**
    * {@inheritDoc}
    */
   public String toString()
   {
      // Each fragment is followed by a space, so the text ends with a space before the closing
      // '>'.
      StringBuffer str = new StringBuffer("<!ATTLIST ").append(getElementType()).append(" ");
      IDTDAttListFragment[] frag = getAttListFragments();
      for (int i = 0; i < frag.length; i++) {
         str.append(frag[i]).append(" ");
      }
      str.append(">");
      return str.toString();
   }

   /**
    * {@inheritDoc}
    */
   void accept0(XMLVisitor visitor)
   {
      // visit decides whether the element type and fragments are walked; endVisit runs in both
      // cases.
      boolean visitChildren = visitor.visit(this);
      if (visitChildren) {
         acceptChild(visitor, _elementType);
         acceptChildren(visitor, _attListFragment.toArray(new DTDAttListFragment[_attListFragment.size()]));
      }
      visitor.endVisit(this);
   }

   /**
    * Adds a attlist fragment.
    * 
    * @param frag - list fragment
    */
   void addAttListFragment(DTDAttListFragment frag)
   {
      // Null fragments are skipped, so the list holds only fragments that were passed in.
      if (frag != null) {
         _attListFragment.add(frag);
      }
   }

   /**
    * {@inheritDoc}
    */
   final void checkValidation0() throws XMLParseException
   {
      // A declaration without an element type is rejected; an empty fragment list passes, since
      // the loop below then has nothing to check.
      if (_elementType == null) {
         throw new XMLParseException("Missing element type on line " + getStartLine());
      }

      _elementType.checkValidation();

      // Fragments are validated in the order they were parsed, and the first exception stops the
      // check.
      Iterator<DTDAttListFragment> iter = _attListFragment.iterator();
      while (iter.hasNext()) {
         XMLNode n = iter.next();
         n.checkValidation();
      }
   }

   /**
    * {@inheritDoc}
    */
   boolean parseNode(String file_content, ParserRecorder currentLocation, boolean valid_xml_only,
                     Node optional_node) throws XMLParseException, XMLValidationException
   {
      // The position must rest on the '<' that starts the declaration; any other character is
      // reported here.
      char ch = file_content.charAt(currentLocation.getLocation().getPosition());
      if (ch != '<') {
         currentLocation.handleException("Illgeal open tag character in <!ATTLIST > : " + ch, true, false);
      }
      setStartLocation(currentLocation.getLocation());
      currentLocation.getLocation().goAfterLocation(file_content, "<!ATTLIST");
      currentLocation.getLocation().skipWhitespace(file_content);

      // get attlist type
      _elementType = (DTDElementType) DTDType.createDTDType(file_content, currentLocation, -1);
      if (_elementType == null) {
         currentLocation.handleException("Element Type is null", true, false);
      }
      _elementType.setParent(this);
      _elementType.parse(file_content, currentLocation, valid_xml_only, optional_node);

      // Computed once, right after the element type, as the loop bound. For "<!ATTLIST img src
      // CDATA #IMPLIED>" it is the index of the final '>', so the loop parses the single fragment
      // "src CDATA #IMPLIED" and stops. If no '>' follows, indexOf gives -1 and no fragment is
      // parsed.
      int ep = file_content.indexOf(">", currentLocation.getLocation().getPosition());

      currentLocation.getLocation().skipWhitespace(file_content);
      while (currentLocation.getLocation().getPosition() < ep) {
         DTDAttListFragment attListFragment = new DTDAttListFragment(currentLocation);
         attListFragment.setParent(this);
         attListFragment.parse(file_content, currentLocation, valid_xml_only, optional_node);
         addAttListFragment(attListFragment);
         // Skipping whitespace after each fragment lets the loop test compare the start of the
         // next token, not a blank, against ep.
         currentLocation.getLocation().skipWhitespace(file_content);
      }

      ch = file_content.charAt(currentLocation.getLocation().getPosition());
      // After the loop the position must rest on '>'; any other character left there is reported
      // as an illegal close character.
      if (ch != '>') {
         currentLocation.handleException("Illgeal close tag character in <!ATTLIST > : " + ch, true, false);
      }

      return false;
   }
}
