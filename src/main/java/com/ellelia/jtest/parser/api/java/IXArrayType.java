package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * Multidimensional arrays.
 * When method <code>IXArrayType.getComponentType()</code> was called on multidimensional array, dimensions part of component type was removed.
 * Example: <code>eu.parasoft.Order[][]</code>
 * <code>getComponentType()</code> returned <code>eu.parasoft.Order</code>
 * TODO: To unify this behavior <code>IXArrayType.getComponentType()</code> returns component type with remain dimensions, use getElementType() to only element type
 */
public interface IXArrayType extends IXType {

  /**
   * Size expression written inside the brackets, present only where the type comes from an array
   * creation such as 'new String[3]'; a declared type like 'String[]' has none. For 'String[][]',
   * getDimensions() gives 2 and getElementType() gives String, while the deprecated
   * getComponentType() also drops every dimension.
   */
  IXExpression getOptionalExpression();

  /**
   * @see org.eclipse.jdt.core.dom.ArrayType#getComponentType()
   *
   * @deprecated to unify this behavior {@link #getComponentType()} will return component type with remain dimensions. Use {@link #getElementType()} to only element
   *             type.
   * @return next component type
   */
  @Deprecated
  IXType getComponentType();

  /**
   * Get type of element of this array.
   *
   * @return type of element or null if not exists.
   */
  IXType getElementType();

  /**
   * Get dimensions of this array.
   *
   * @return dimensions or 0 if not exists.
   */
  int getDimensions();

  /**
   * @return bracket block with information about opened and closed brackets symbols
   *
   * @deprecated use {@link #dimensions()} instead
   */
  @Deprecated
  IXBracketBlock getBracketBlock();

   /**
   * Dimensions of AST of arrays are reverse then type arrays.
   * For example for array <code>String[][][]</code> brackets block are:<br>
   * <code>(ArrayType)[(ArrayType)[(ArrayType)[String]]]</code><br>
   * and dimensions are:<br>
   * <code>[ArrayType(String)][ArrayType([])][ArrayType([])]</code><br>
   * <code>0</code> and <code>1</code> element as <code>IXBracketBlock</code>, when <code>2</code> as <code>IXSimpleName</code>
   *
   * @return list with brackets block description in appropriate order (see description).
   *
   * @see #getBracketBlock()
   */
  List dimensions();

}
