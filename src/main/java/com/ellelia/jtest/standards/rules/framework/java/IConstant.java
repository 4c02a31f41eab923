package com.ellelia.jtest.standards.rules.framework.java;

/**
 * Bit flags selecting node kinds to skip, combined with |. NO_IGNORE_TYPES is 1 - 1, so 0, with no
 * bit set. Each single flag owns one bit from 0 to 17. The brace, bracket and parenthesis flags
 * sit on bits 5, 6 and 7, since 0x80 >> 2 is 0x20. The shifts are evaluated as int and widened to
 * long, so a flag above bit 30 must use 1L.
 */
public interface IConstant {
  /**
   * Index 0 stands for all node types.
   */
  int ALL_TYPE_INDEX = 0;

  /**
   * Evaluates to 1, one past ALL_TYPE_INDEX.
   */
  @Deprecated
  int TABLE_SIZE = ALL_TYPE_INDEX + 1;

  /**
   * Searches through all the node types.
   */
  long NO_IGNORE_TYPES = 0x00000001 - 1;

  /**
   * Ignores ALL XASTNode.
   */
  long IGNORE_ALL_XASTNODE = 0x00000001;

  /**
   * Ignores ALL ASTNode.
   */
  long IGNORE_ALL_ASTNODE = 0x00000001 << 1;

  /**
   * Ignores whitespace space.
   */
  long IGNORE_SPACE = 0x00000001 << 2;

  /**
   * Ignores whitespace TAB.
   */
  long IGNORE_TAB = 0x00000001 << 3;

  /**
   * Ignores whitespace NEWLINE.
   */
  long IGNORE_NEWLINE = 0x00000001 << 4;

  /**
   * Ignores ALL whitespace.
   */
  long IGNORE_WHITESPACE = IGNORE_SPACE | IGNORE_TAB | IGNORE_NEWLINE;

  /**
   * Ignores '{' and '}'.
   */
  long IGNORE_BRACE = 0x00000080 >> 2;

  /**
   * Ignores '[' and ']'.
   */
  long IGNORE_BRACKET = 0x00000080 >> 1;

  /**
   * Ignores '(' and ')'.
   */
  long IGNORE_PARENTHESIS = 0x00000080;

  /**
   * Ignores '{', '}', '[', ']' and '(', ')'.
   */
  long IGNORE_SCOPE_SYMBOL = IGNORE_BRACE | IGNORE_BRACKET | IGNORE_PARENTHESIS;

  /**
   * Ignores symbols.
   */
  long IGNORE_SYMBOL = 0x00000001 << 8;

  /**
   * Ignores ALL symbols.
   */
  long IGNORE_ALL_SYMBOL = IGNORE_SCOPE_SYMBOL | IGNORE_SYMBOL;

  /**
   * Ignores KEYWORD.
   */
  long IGNORE_KEYWORD = 0x00000001 << 9;

  /**
   * Ignores modifier keywords.
   */
  long IGNORE_MODIFIER_KEYWORD = 0x00000001 << 10;

  /**
   * Ignores ALL keywords.
   */
  long IGNORE_ALL_KEYWORD = IGNORE_KEYWORD | IGNORE_MODIFIER_KEYWORD;

  /**
   * Ignores JAVADOC_COMMENT
   */
  long IGNORE_JAVADOC_COMMENT = 0x00000001 << 11;

  /**
   * Ignores SINGLE_LINE_COMMENT
   */
  long IGNORE_SINGLE_LINE_COMMENT = 0x00000001 << 12;

  /**
   * Ignores C_STYLE_COMMENT
   */
  long IGNORE_C_STYLE_COMMENT = 0x00000001 << 13;

  /**
   * Ignores non JavaDoc Comment
   */
  long IGNORE_NON_JAVADOC_COMMENT = IGNORE_SINGLE_LINE_COMMENT | IGNORE_C_STYLE_COMMENT;

  /**
   * Ignores ALL comments
   */
  long IGNORE_ALL_COMMENT = IGNORE_JAVADOC_COMMENT | IGNORE_NON_JAVADOC_COMMENT;

  /**
   * Ignores JavaDoc Header
   */
  long IGNORE_JAVADOC_HEADER = 0x00000001 << 14;

  /**
   * Ignores JavaDoc Tag
   */
  long IGNORE_JAVADOC_TAG = 0x00000001 << 15;

  /**
   * Ignores ALL JavaDoc elements (header or tag)
   */
  long IGNORE_ALL_JAVADOC_ELEMENT = IGNORE_JAVADOC_HEADER | IGNORE_JAVADOC_TAG;

  /**
   * Ignores LINE comment.
   */
  long IGNORE_COMMENT_LINE = 0x00000001 << 16;

  /**
   * Ignores ALL comment related nodes.
   */
  long IGNORE_ALL_COMMENT_RELATED_NODES = IGNORE_ALL_COMMENT | IGNORE_ALL_JAVADOC_ELEMENT | IGNORE_COMMENT_LINE ;
  
  /**
   *  Ignores XAstNode statements.
   */
  long IGNORE_XASTNODE_STATEMENT = 0x00000001 << 17;

}
