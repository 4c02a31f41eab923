package com.ellelia.jtest.standards.api;

/**
 * Provides information about brace types.
 * 
 */
public final class BracePositionType
{
  /**
   * Instantiates this object. Only the constants of this class use this
   * constructor.
   */
  private BracePositionType()
  {
    // do nothing
  }

  /**
   * Identifies this brace as belonging to a constructor or class initializer.
   */
  public static final BracePositionType FOR_CONSTRUCTOR = new BracePositionType();
  /**
   * Identifies this brace as belonging to a class method.
   */
  public static final BracePositionType FOR_METHOD = new BracePositionType();
  /**
   * Identifies this brace as belong to a block defined in code.
   */
  public static final BracePositionType FOR_BLOCK = new BracePositionType();

}
