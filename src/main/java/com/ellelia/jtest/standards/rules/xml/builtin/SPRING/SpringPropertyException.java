package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

/**
 * Exception serves special for work with spring property type.
 * 
 */
public class SpringPropertyException extends Exception {
  /**
   * Thrown by the SpringPropertyNode factories; SpringRulesUtil catches it, logs it and skips that
   * one property.
   */
  private static final long serialVersionUID = 5533874765726135501L;

  /**
   * @see Exception#Exception(String)
   */
  public SpringPropertyException(final String message) {
    super(message);
  }

  /**
   * @see Exception#Exception(Throwable)
   */
  public SpringPropertyException(final Throwable cause) {
    super(cause);
  }

  /**
   * @see Exception#Exception(String,Throwable)
   */
  public SpringPropertyException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
