package com.ellelia.jtest.parser.api.internal;

/**
 * Stands for the value of an expression that the evaluation could not resolve: neither a constant
 * nor a range of an unknown variable.
 */
public final class UnresolvedValue {

  @Override
  public String toString() {
    return "<unresolved>"; //$NON-NLS-1$
  }
}
