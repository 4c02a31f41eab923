package com.ellelia.jtest.instrumentation.core.processors.common;

import org.objectweb.asm.MethodVisitor;

/**
 * Method visitor without a delegate; every visit is ignored unless overridden.
 */
public class EmptyMV extends MethodVisitor {

  /**
   * Passing no delegate to MethodVisitor makes every unoverridden visit a no-op.
   */
  public EmptyMV(int api) {
    super(api);
  }
}
