package com.ellelia.jtest.parser.api.internal.jdt;

/**
 * 兼容JDT<br>
 * 不要修改这些常量 and JDT's IBinding's 定义
 */
public interface IBindingTypes {
  /**
   * Kinds start at 1; no binding kind uses 0.
   */
  int PACKAGE = 1;
  int TYPE = 2;
  int VARIABLE = 3;
  int METHOD = 4;
  int ANNOTATION = 5;
  int MEMBER_VALUE_PAIR = 6;
  int MODULE = 7;
}
