package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * Array creation such as 'new int[3][]' or 'new int[] {1, 2}'. Java lets only one of these forms
 * give the size: 'new int[3]' has no initializer, while 'new int[] {1, 2}' takes length 2 from its
 * two initializer elements. Code that reads sizes must therefore check both dimensions() and
 * getInitializer().
 */
public interface IXArrayCreation extends IXExpression {

  /**
   * @return keyword NEW
   */
  IXSyntaxKeyword getNewKeyword();

  /**
   * Returns the element type and dimensions of the array as specified in this
   * creation expression.
   * <p>
   * Note: the element type itself may be an array type with dimensions (e.g.
   * <code>IXArrayType( SimpleType(IXSimpleName("String")), 1 ))
   * </code>)
   * </p>
   *
   * @return the array type (element type and dimensions)
   */
  IXArrayType getType();

  /**
   * Returns the live ordered list of dimensions for this array creation
   * expression (element type: <code>IXExpression</code>).
   * <p>
   * Most expressions in this list will have no dimensions. The ones that do
   * have dimensions are those where the corresponding expression in the
   * <code>IXArrayType</code> node has dimensions. For example, for the
   * array creation expression <code>
   * new String[3][2]</code>,
   * both dimensions expressions appear in the array type node;
   * <code>dimensions</code> includes the expressions
   * <code>3</code> and <code>2
   * </code>.
   * </p>
   * <p>
   * In contrast, for the expression <code>new String[3][][]</code>, only the
   * first dimension expression appears in the array type node.
   * <code>dimensions</code> includes only the expression
   * <code>3</code>. (See <code>IArrayType</code> for further details.)
   * </p>
   * <p>
   * jtest will return those dimensions with no associated expression as
   * "<code>null</code> this list.
   * </p>
   *
   * @return a possibly-empty list of dimensions (element type:
   *         <code>IXExpression</code>)
   */
  List<IXExpression> dimensions();

  /**
   * @return an array initializer, or
   *         <code>null</code> if none; note that a newly-created "
   *         <code>new int[3]</code>" node has a null array initializer.
   */
  IXArrayInitializer getInitializer();

}
