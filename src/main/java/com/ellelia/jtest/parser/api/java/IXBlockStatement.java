package com.ellelia.jtest.parser.api.java;

/**
 * Statements which are using Java block.<br>
 * Block can be a first class (new scope of variables, opened and closed curly braces, etc.)<br>
 * It cannot be a simple parenthesis block like <code>new SomeClass();</code> where there are no variables, but only calling some methods (e.g. Constructor).<br>
 * Target of this API is to return statements which are using block, independently if this is a fine or silly used, not with only declaring them, after all, they are
 * abstract classes.
 * <p>
 * Cannot be a derived from EnhancedForStatement etc.
 */
public interface IXBlockStatement extends IXStatement {
  /**
   * Kind codes that match the two predicates below; -1 marks a block statement that is neither
   * conditional nor a loop.
   */
  static final int COND_STATEMENT  = 1;
  static final int LOOP_STATEMENT  = 2;
  static final int OTHER_STATEMENT = -1;

  public boolean isConditionalStatement();

  public boolean isLoopStatement();

}
