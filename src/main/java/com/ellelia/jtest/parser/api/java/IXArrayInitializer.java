package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * Initializer of array elements.
 */
public interface IXArrayInitializer extends IXExpression {

  /**
   * Opening brace of the array initializer.
   * @return opening brace
   */
  IXBrace getOpenBrace();

  /**
   * Closing brace of the array initializer.
   * @return closing brace
   */
  IXBrace getCloseBrace();

  /**
   * List of optional commas following passed object list of expressions (element type: <code>IXComma</code>).
   * @return list of optional commas.
   */
  List getOptionalCommas();

  /**
   * Last trailing comma declared in entire list of array init expressions (can be only declared on last expression).
   * @return trailing comma or null if it is not declared.
   */
  IXComma getOptionalTrailingComma();

  /**
   * Returns the live ordered list of expressions for this array initializer
   * (element type: <code>IXExpression</code>).
   * <p>
   * Warning: depending on how the array initializer was constructed, nested
   * array initializers give rise to one of two situations. jtest will
   * return nested array initializers as either:
   * <ol>
   * <li>a sequence of tokens wrapped up as an opaque
   * <code>IXSyntax</code> node; or.</li>
   * <li>a recursive structure that models nesting.
   * </ol>
   * </p>
   *
   * @return the live list of expressions (element type:
   *         <code>IXExpression</code>)
   */
  List<IXExpression> expressions();

  /**
   * Method returns expressions of array initializer with comments and whitespaces but without commas <b>when there is one or more comments</b>, otherwise <code>expressions()</code> method is used.
   * @return list of expressions with comments or <code>expressions()</code> method result
   */
  List expressionsWithComment();

  /**
   * @return list of expressions with comments and whitespaces but without commas <b>when there is one or more comments</b>, otherwise <code>expressions()</code> method is used.
   */
  List expressionWithCommentAndWhitespaces();

}
