/*
 * Lists node kinds as plain int codes, used in type filters such as the int arrays passed to
 * getNextNode and node lookup.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLNodeType {

  /**
   * Codes run from 1 to 39 with no gaps or repeats; unlike IDTDDataType they are not bit flags, so
   * several kinds are chosen by listing codes in an array, not by OR.
   */
  public final static int DOCUMENT = 1;
  public final static int DOCUMENT_FRAGMENT = 2;

  public final static int XML_ELEMENT = 3;
  public final static int CDATA = 4;
  public final static int PROCESSING_INSTRUCTION = 5;
  public final static int COMMENT = 6;

  public final static int XML_NAME = 7;
  public final static int OPEN_TAG = 8;
  public final static int CLOSE_TAG = 9;

  /**
   * The whole attribute, its unknown form, and its key, operator and value each get their own
   * code.
   */
  public final static int ATTRIBUTE = 10;
  public final static int UNKNOWN_ATTRIBUTE = 11;
  public final static int ATTRIBUTE_KEY = 12;
  public final static int ATTRIBUTE_OP = 13;
  public final static int ATTRIBUTE_VALUE = 14;

  public final static int LINE = 15;
  public final static int TEXT_BODY = 16;
  public final static int TEXT = 17;
  public final static int NEWLINE = 18;
  public final static int DOCUMENT_TYPE = 19;

  /**
   * Codes 20 to 39 are for nodes of a document type declaration and its DTD content.
   */
  public final static int DTD_SYSTEM = 20;
  public final static int DTD_PUBLIC = 21;
  public final static int DOCUMENT_TYPE_BODY = 22;
  public final static int DTD_ELEMENT = 23;
  public final static int DTD_ELEMENT_FRAGMENT = 24;

  public final static int DTD_ATTLIST = 25;
  public final static int DTD_ATTLIST_FRAGMENT = 26;
  public final static int ENTITY = 27;
  public final static int NOTATION = 28;
  public final static int DTD_ID = 29;

  public final static int DTD_NAME = 30;
  public final static int DTD_ELEMENT_TYPE = 31;
  public final static int DTD_GROUP_TYPE = 32;
  public final static int DTD_DATA_TYPE = 33;
  public final static int DTD_TYPE_REGEXP = 34;

  public final static int DTD_ATTLIST_VALUE = 35;
  public final static int DTD_VALUE = 36;
  public final static int DTD_KEYWORD = 37;
  public final static int DTD_SYMBOL = 38;
  public final static int DTD_NOTATION_REF = 39;

}
