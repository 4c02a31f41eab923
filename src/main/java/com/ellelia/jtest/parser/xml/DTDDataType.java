package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IDTDDataType;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

import org.w3c.dom.Node;

/**
 * Data type includes: <br>
 * <ul>
 * <li>#IMPLIED - the attribute value is not compulsory</li>
 * <li>#REQUIRED - The value is compulsory</li>
 * <li>#FIXED - this value contains an default value which is not changable</li>
 * <li>EMPTY - the element has no content</li>
 * <li>ANY - the element can contain any type of content</li>
 * <li>#PCDATA - Parsed Character Data</li>
 * <li>#CDATA Character Data</li>
 * <li>and several other values
 * </ul>
 */
public final class DTDDataType extends DTDType implements IDTDDataType
{
   /** bit indicating data type is empty */
   private static final int EMPTY = 0x01;
   /** bit indicating data type is any */
   private static final int ANY = 0x02;
   /** bit indicating data type is #PCDATA */
   private static final int PCDATA = 0x04;
   /** bit indicating data type is #CDATA */
   private static final int CDATA = 0x08;
   /** bit indicating data type is #IMPLIED */
   private static final int IMPLIED = 0x10;
   /** bit indicating data type is #REQUIRED */
   private static final int REQUIRED =0x20;
   /** bit indicating data type is #FIXED */
   private static final int FIXED = 0x40;
   /** bit indicating data type is CDATA for an attribute list */
   private static final int ATTLIST_CDATA = 0x80;
   /** bit indicating data type is ID */
   private static final int ATTLIST_ID = 0x100;
   /** bit indicating data type is IDREFS */
   private static final int ATTLIST_IDREFS = 0x200;
   /** bit indicating data type is IDREF */
   private static final int ATTLIST_IDREF = 0x400;
   /** bit indicating data type is NMTOKENS */
   private static final int ATTLIST_NMTOKENS = 0x800;
   /** bit indicating data type is NMTOKEN */
   private static final int ATTLIST_NMTOKEN = 0x1000;
   /** bit indicating data type is ENTITIES */
   private static final int ATTLIST_ENTITIES = 0x2000;
   /** bit indicating data type is ENTITY */
   private static final int ATTLIST_ENTITY = 0x4000;
   /** bit indicating data type is NOTATION */
   private static final int ATTLIST_NOTATION = 0x8000;

   /**
    * The private constructor always overwrites this initial -1. Every instance comes from
    * createValueType with exactly one flag bit set.
    */
   private int _dataFlag = -1;

   /**
    * Private constructor
    * @param dataFlag
    * @param locNode
    */
   private DTDDataType(int dataFlag, ParserRecorder locNode) {
      // The constructor is private, so createValueType is the only way to create an instance.
      super(locNode);
      _dataFlag = dataFlag;
   }
   
   /**
    * {@inheritDoc}
    */
   public int getNodeType()
   {
      return IXMLNodeType.DTD_DATA_TYPE;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isAny()
   {
      // Every flag is a single bit below bit 31, so the AND is never negative and "> 0" means the
      // bit is set. The same holds for each isX test below.
      if ((_dataFlag & ANY) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isAttListCDATA()
   {
      if ((_dataFlag & ATTLIST_CDATA) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isAttListEntities()
   {
      if ((_dataFlag & ATTLIST_ENTITIES) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isAttListEntity()
   {
      if ((_dataFlag & ATTLIST_ENTITY) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isAttListID()
   {
      if ((_dataFlag & ATTLIST_ID) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isAttListIdRef()
   {
      if ((_dataFlag & ATTLIST_IDREF) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isAttListIdRefs()
   {
      if ((_dataFlag & ATTLIST_IDREFS) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isAttListNMToken()
   {
      if ((_dataFlag & ATTLIST_NMTOKEN) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isAttListNMTokens()
   {
      if ((_dataFlag & ATTLIST_NMTOKENS) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isAttListNotation()
   {
      if ((_dataFlag & ATTLIST_NOTATION) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isElementCDATA()
   {
      if ((_dataFlag & CDATA) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isEmpty()
   {
      if ((_dataFlag & EMPTY) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isFixed()
   {
      if ((_dataFlag & FIXED) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isImplied()
   {
      if ((_dataFlag & IMPLIED) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isPCDATA()
   {
      if ((_dataFlag & PCDATA) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isRequired()
   {
      if ((_dataFlag & REQUIRED) > 0) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public String toString()
   {
      // The first matching bit wins. If setDataFlag has stored several bits, only the earliest in
      // this list is printed; for example, EMPTY|FIXED prints "EMPTY".
      if (isEmpty()) {
         return "EMPTY";
      }
      else if (isAny()) {
         return "ANY";
      }
      else if (isElementCDATA()) {
         return "#CDATA";
      }
      else if (isPCDATA()) {
         return "#PCDATA";
      }
      else if (isRequired()) {
         return "#REQUIRED";
      }
      else if (isImplied()) {
         return "#IMPLIED";
      }
      else if (isFixed()) {
         return "#FIXED";
      }
      else if (isAttListCDATA()) {
         return "CDATA";
      }
      else if (isAttListID()) {
         return "ID";
      }
      else if (isAttListIdRefs()) {
         return "IDREFS";
      }
      else if (isAttListIdRef()) {
         return "IDREF";
      }
      else if (isAttListNMToken()) {
         return "NMTOKEN";
      }
      else if (isAttListNMTokens()) {
         return "NMTOKENS";
      }
      else if (isAttListEntities()) {
         return "ENTITIES";
      }
      else if (isAttListEntity()) {
         return "ENTITY";
      }
      else if (isAttListNotation()) {
         return "NOTATION";
      }
      else {
         // This is reached only when no known bit is set, such as a flag of 0.
         return "";
      }
   }

   /**
    * {@inheritDoc}
    */
   void accept0(XMLVisitor visitor)
   {
      // There are no children, and the result of visit is ignored.
      visitor.visit(this);
      visitor.endVisit(this);
   }

   /**
    * {@inheritDoc}
    */
   void checkValidation1() throws XMLParseException
   {
      // Only 0 is rejected. Unknown bits or other non-zero values pass.
      if (_dataFlag == 0) {
         throw new XMLParseException("Invalid data type on line " + getStartLine());
      }
   }

   /**
    * {@inheritDoc}
    */
   void parseNode0(String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node)
   {
      // The position moves by the keyword text from toString. Changing that text breaks parsing:
      // "#CDATA" and "CDATA" must print exactly as they appear in the source.
      currentLocation.getLocation().goToLocation(toString());
   }
   
   /**
    * Sets the data flag bit this type. (e.g. value or definition etc. '#IMPLIED')
    */
   void setDataFlag(int flag) {
      // This replaces all bits rather than adding one.
      _dataFlag = flag;
   }

   /**
    * Creates the data type from a string.
    * 
    * @param name - a string
    * @param currentLocation
    * @return a DTDDataType object
    */
   public static DTDDataType createValueType(String name, ParserRecorder currentLocation)
   {
      // Matching is exact and case-sensitive. "CDATA" maps to the attribute flag and "#CDATA" to
      // the element flag. Any other name gives null, including a null name, because equals is
      // called on the literal.
      if ("#IMPLIED".equals(name)) {
         return new DTDDataType(IMPLIED, currentLocation);
      }
      else if ("#REQUIRED".equals(name)) {
         return new DTDDataType(REQUIRED, currentLocation);
      }
      else if ("#FIXED".equals(name)) {
         return new DTDDataType(FIXED, currentLocation);
      }
      else if ("EMPTY".equals(name)) {
         return new DTDDataType(EMPTY, currentLocation);
      }
      else if ("ANY".equals(name)) {
         return new DTDDataType(ANY, currentLocation);
      }
      else if ("#PCDATA".equals(name)) {
         return new DTDDataType(PCDATA, currentLocation);
      }
      else if ("#CDATA".equals(name)) {
         return new DTDDataType(CDATA, currentLocation);
      }
      else if ("CDATA".equals(name)) {
         return new DTDDataType(ATTLIST_CDATA, currentLocation);
      }
      else if ("IDREFS".equals(name)) {
         return new DTDDataType(ATTLIST_IDREFS, currentLocation);
      }
      else if ("IDREF".equals(name)) {
         return new DTDDataType(ATTLIST_IDREF, currentLocation);
      }
      else if ("ID".equals(name)) {
         return new DTDDataType(ATTLIST_ID, currentLocation);
      }
      else if ("NMTOKENS".equals(name)) {
         return new DTDDataType(ATTLIST_NMTOKENS, currentLocation);
      }
      else if ("NMTOKEN".equals(name)) {
         return new DTDDataType(ATTLIST_NMTOKEN, currentLocation);
      }
      else if ("ENTITIES".equals(name)) {
         return new DTDDataType(ATTLIST_ENTITIES, currentLocation);
      }
      else if ("ENTITY".equals(name)) {
         return new DTDDataType(ATTLIST_ENTITY, currentLocation);
      }
      else if ("NOTATION".equals(name)) {
         return new DTDDataType(ATTLIST_NOTATION, currentLocation);
      }
      else {
         return null;
      }
   }

}
