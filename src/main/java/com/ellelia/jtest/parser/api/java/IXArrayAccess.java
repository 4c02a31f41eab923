package com.ellelia.jtest.parser.api.java;

public interface IXArrayAccess extends IXExpression {

  IXExpression getIndex();

  /**
   * @return bracket block with information about opened and closed brackets symbols
   */
  IXBracketBlock getBracketBlock();

  /**
   * In 'a[i]', the array is 'a' and the index is 'i'.
   */
  IXExpression getArray();

}
