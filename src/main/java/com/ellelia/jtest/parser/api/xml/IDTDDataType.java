/*
 * Describes a DTD data type as a set of bit flags, each with its own predicate, covering element
 * content, attribute default rules and attribute value types.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDDataType extends IDTDType {

  /**
   * Each constant is a distinct power of two, so flags combine with OR and are tested with AND;
   * for example REQUIRED | ATTLIST_ID is 32 + 256 = 288.
   */
  public final static int EMPTY = 1;
  public final static int ANY = 2;
  public final static int PCDATA = 4;
  public final static int ELEMENT_CDATA = 8;

  /**
   * Attribute default rules take the values 16 through 64.
   */
  public final static int IMPLIED = 16;
  public final static int REQUIRED = 32;
  public final static int FIXED = 64;

  /**
   * Attribute value types take 128 through 32768, the highest bit used here.
   */
  public final static int ATTLIST_CDATA = 128;
  public final static int ATTLIST_ID = 256;
  public final static int ATTLIST_IDREFS = 512;
  public final static int ATTLIST_IDREF = 1024;
  public final static int ATTLIST_NMTOKENS = 2048;
  public final static int ATTLIST_NMTOKEN = 4096;
  public final static int ATTLIST_ENTITIES = 8192;
  public final static int ATTLIST_ENTITY = 16384;
  public final static int ATTLIST_NOTATION = 32768;

  public boolean isEmpty();

  public boolean isAny();

  public boolean isPCDATA();

  public boolean isElementCDATA();

  public boolean isImplied();

  public boolean isRequired();

  public boolean isFixed();

  public boolean isAttListCDATA();

  public boolean isAttListID();

  public boolean isAttListNotation();

  public boolean isAttListIdRefs();

  public boolean isAttListIdRef();

  public boolean isAttListEntities();

  public boolean isAttListEntity();

  public boolean isAttListNMTokens();

  public boolean isAttListNMToken();

}
