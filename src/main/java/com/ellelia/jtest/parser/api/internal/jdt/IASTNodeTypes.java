/*
 * Defines int tags naming each kind of syntax-tree node, one constant per kind, numbered without
 * gaps from 1 (ANONYMOUS_CLASS_DECLARATION) to 117 (STRING_TEMPLATE_COMPONENT). Code that branches
 * on a node kind compares an int against these constants, so each value must stay unique and
 * unchanged. The interface declares no methods; implementing or referencing it only brings the
 * constants into scope.
 */
package com.ellelia.jtest.parser.api.internal.jdt;

/**
 * Interface fields are implicitly public, static and final, so every value here is a compile-time
 * constant that the compiler copies into the classes using it; after a value changes those classes
 * must be rebuilt too, or they keep the old number.
 */
public interface IASTNodeTypes {
  //
  // 不要修改这些常量和JDT的定义
  //

  int ANONYMOUS_CLASS_DECLARATION = 1;
  int ARRAY_ACCESS = 2;
  int ARRAY_CREATION = 3;
  int ARRAY_INITIALIZER = 4;
  int ARRAY_TYPE = 5;
  int ASSERT_STATEMENT = 6;
  int ASSIGNMENT = 7;
  int BLOCK = 8;
  int BOOLEAN_LITERAL = 9;
  int BREAK_STATEMENT = 10;
  int CAST_EXPRESSION = 11;
  int CATCH_CLAUSE = 12;
  int CHARACTER_LITERAL = 13;
  int CLASS_INSTANCE_CREATION = 14;
  int COMPILATION_UNIT = 15;
  int CONDITIONAL_EXPRESSION = 16;
  int CONSTRUCTOR_INVOCATION = 17;
  int CONTINUE_STATEMENT = 18;
  int DO_STATEMENT = 19;
  int EMPTY_STATEMENT = 20;
  int EXPRESSION_STATEMENT = 21;
  int FIELD_ACCESS = 22;
  int FIELD_DECLARATION = 23;
  int FOR_STATEMENT = 24;
  int IF_STATEMENT = 25;
  int IMPORT_DECLARATION = 26;
  int INFIX_EXPRESSION = 27;
  int INITIALIZER = 28;
  int JAVADOC = 29;
  int LABELED_STATEMENT = 30;
  int METHOD_DECLARATION = 31;
  int METHOD_INVOCATION = 32;
  int NULL_LITERAL = 33;
  int NUMBER_LITERAL = 34;
  int PACKAGE_DECLARATION = 35;
  int PARENTHESIZED_EXPRESSION = 36;
  int POSTFIX_EXPRESSION = 37;
  int PREFIX_EXPRESSION = 38;
  int PRIMITIVE_TYPE = 39;
  int QUALIFIED_NAME = 40;
  int RETURN_STATEMENT = 41;
  int SIMPLE_NAME = 42;
  int SIMPLE_TYPE = 43;
  int SINGLE_VARIABLE_DECLARATION = 44;
  int STRING_LITERAL = 45;
  int SUPER_CONSTRUCTOR_INVOCATION = 46;
  int SUPER_FIELD_ACCESS = 47;
  int SUPER_METHOD_INVOCATION = 48;
  int SWITCH_CASE = 49;
  int SWITCH_STATEMENT = 50;
  int SYNCHRONIZED_STATEMENT = 51;
  int THIS_EXPRESSION = 52;
  int THROW_STATEMENT = 53;
  int TRY_STATEMENT = 54;
  int TYPE_DECLARATION = 55;
  int TYPE_DECLARATION_STATEMENT = 56;
  int TYPE_LITERAL = 57;
  int VARIABLE_DECLARATION_EXPRESSION = 58;
  int VARIABLE_DECLARATION_FRAGMENT = 59;
  int VARIABLE_DECLARATION_STATEMENT = 60;
  int WHILE_STATEMENT = 61;
  int INSTANCEOF_EXPRESSION = 62;
  int LINE_COMMENT = 63;
  int BLOCK_COMMENT = 64;
  int TAG_ELEMENT = 65;
  int TEXT_ELEMENT = 66;
  int MEMBER_REF = 67;
  int METHOD_REF = 68;
  int METHOD_REF_PARAMETER = 69;
  int ENHANCED_FOR_STATEMENT = 70;
  int ENUM_DECLARATION = 71;
  int ENUM_CONSTANT_DECLARATION = 72;
  int TYPE_PARAMETER = 73;
  int PARAMETERIZED_TYPE = 74;
  int QUALIFIED_TYPE = 75;
  int WILDCARD_TYPE = 76;
  int NORMAL_ANNOTATION = 77;
  int MARKER_ANNOTATION = 78;
  int SINGLE_MEMBER_ANNOTATION = 79;
  int MEMBER_VALUE_PAIR = 80;
  int ANNOTATION_TYPE_DECLARATION = 81;
  int ANNOTATION_TYPE_MEMBER_DECLARATION = 82;
  int MODIFIER = 83;
  /**
   * The explicit public static final from here on adds nothing; it means exactly what the bare int
   * declarations above mean.
   */
  public static final int UNION_TYPE = 84;
  public static final int DIMENSION = 85;
  public static final int LAMBDA_EXPRESSION = 86;
  public static final int INTERSECTION_TYPE = 87;
  public static final int NAME_QUALIFIED_TYPE = 88;
  public static final int CREATION_REFERENCE = 89;
  public static final int EXPRESSION_METHOD_REFERENCE = 90;
  public static final int SUPER_METHOD_REFERENCE = 91;
  public static final int TYPE_METHOD_REFERENCE = 92;
  public static final int MODULE_DECLARATION = 93;
  public static final int REQUIRES_DIRECTIVE = 94;
  public static final int EXPORTS_DIRECTIVE = 95;
  public static final int OPENS_DIRECTIVE = 96;
  public static final int USES_DIRECTIVE = 97;
  public static final int PROVIDES_DIRECTIVE = 98;
  public static final int MODULE_MODIFIER = 99;
  public static final int SWITCH_EXPRESSION = 100;
  public static final int YIELD_STATEMENT = 101;
  public static final int TEXT_BLOCK = 102;
  public static final int RECORD_DECLARATION = 103;
  public static final int PATTERN_INSTANCEOF_EXPRESSION = 104;
  
  /**
   * Blank lines only group entries; numbering keeps rising by one across them, and a value reused
   * anywhere in the list would make two node kinds indistinguishable.
   */
  public static final int MODULE_QUALIFIED_NAME = 105;
  public static final int TYPE_PATTERN = 106;
  public static final int GUARDED_PATTERN = 107;
  public static final int NULL_PATTERN = 108;
  public static final int CASE_DEFAULT_EXPRESSION = 109;
  
  public static final int TAG_PROPERTY = 110;
  public static final int JAVADOC_REGION = 111;
  public static final int JAVADOC_TEXT_ELEMENT = 112;
  
  public static final int RECORD_PATTERN = 113;
  public static final int ENHANCED_FOR_WITH_RECORD_PATTERN = 114;
  
  /**
   * These three end the sequence at 117, the highest tag defined, so a switch meant to cover every
   * node kind has to reach this far.
   */
  public static final int STRING_TEMPLATE_EXPRESSION = 115;
  public static final int STRING_FRAGMENT = 116;
  public static final int STRING_TEMPLATE_COMPONENT = 117;
}
