package com.ellelia.jtest.parser.api.internal.jdt;

/**
 * 与JDT的Modifier类兼容 <br>
 * 不要修改这些常量和JDT的定义
 */
public interface IModifierTypes {
  /**
   * 空修饰符表示没有修饰符.
   */
  int NONE = 0x0000;

  /** access:公共访问权限标识位 */
  int PUBLIC = 0x0001;

  /** access:私有访问权限标识位 */
  int PRIVATE = 0x0002;

  /** access:受保护访问权限标识位 */
  int PROTECTED = 0x0004;

  /** flag:静态标识位 */
  int STATIC = 0x0008;

  /** flag:最终修饰符标识位 */
  int FINAL = 0x0010;

  /** flag:同步修饰符标识位 */
  int SYNCHRONIZED = 0x0020;

  /** flag:挥发性标识位 */
  int VOLATILE = 0x0040;

  /** flag:瞬态标识位 */
  int TRANSIENT = 0x0080;

  /** flag:本地法标识位 */
  int NATIVE = 0x0100;

  /** flag:密封修饰符标识位 */
  int SEALED = 0x0200;

  /** flag:抽象标识位 */
  int ABSTRACT = 0x0400;

  /** flag:严格标识位 */
  int STRICTFP = 0x0800;

  /** flag:非密封修饰符标识位 */
  int NON_SEALED = 0x1000;
  
  /** flag:默认修饰符标识位 */
  int DEFAULT = 0x10000;
}
