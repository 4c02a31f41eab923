package com.ellelia.jtest.parser.api.java;

/**
 * Splits the finally clause into its keyword token and its block.
 */
public interface IXFinallyBlock extends IXBlockStatement {

  /**
   * Returns the body of this finally block.
   *
   * @return the body
   */
  public IXBlock getBody();

  /**
   * Returns the "finally" token itself; the block is reached through getBody.
   */
  public IXSyntaxKeyword getFinallyKeyword();
}
