package com.ellelia.jtest.parser.api.prop;

/**
 * Type codes matched by the int arrays in IXPropNode searches. Values run 1 to 17 without gaps.
 * They are compile-time constants inlined into callers, so renumbering requires recompiling every
 * user.
 */
public interface IXPropNodeType {

  /** File node. */
  public static final int FILE = 1;

  /** Comment node. */
  public static final int COMMENT = 2;

  /** Entry node. */
  public static final int ENTRY = 3;

  /** Entry name node. */
  public static final int ENTRY_NAME = 4;

  /** Entry name line node. */
  public static final int ENTRY_NAME_LINE = 5;

  /** Entry value node. */
  public static final int ENTRY_VALUE = 6;

  /** Entry value line node. */
  public static final int ENTRY_VALUE_LINE = 7;

  /** Line node. */
  public static final int LINE = 8;

  /** Operator node. */
  public static final int OPERATOR = 9;

  /** NewLine node. */
  public static final int NEWLINE = 10;

  /** Empty node. */
  public static final int EMPTY = 11;

  /** Multi-line separator node. */
  public static final int MULTI_LINE_SEPARATOR = 12;

  /** Entry value item node. */
  public static final int ENTRY_VALUE_ITEM = 13;

  /** Entry value item name node. */
  public static final int ENTRY_VALUE_ITEM_NAME = 14;

  /** Entry value item attribute node. */
  public static final int ENTRY_VALUE_ITEM_ATTRIBUTE = 15;

  /** Entry value item attribute name node. */
  public static final int ENTRY_VALUE_ITEM_ATTRIBUTE_NAME = 16;

  /** Entry value item attribute value node. */
  public static final int ENTRY_VALUE_ITEM_ATTRIBUTE_VALUE = 17;
}
