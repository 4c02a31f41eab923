/*
 * Transformation error for interface handling; it only forwards a message to its parent.
 */
package com.ellelia.jtest.instrumentation.core.api;

public class InterfaceTransformationException extends TransformationException {
  private static final long serialVersionUID = 1L;

  public InterfaceTransformationException(String message) {
    super(message);
  }
}
