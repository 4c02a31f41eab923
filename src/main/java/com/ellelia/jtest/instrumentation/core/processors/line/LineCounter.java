/*
 * Scans a class without changing it and counts the methods it declares and the highest source line
 * number any method reports. Each visited method gets its own adapter, which updates the outer
 * counters. Read the getters after the class has been fully accepted.
 */
package com.ellelia.jtest.instrumentation.core.processors.line;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class LineCounter extends ClassVisitor {
  
  private static final int API = Opcodes.ASM9;

  private int _maxLineNumber = -1;
  private int _methodQuantity = 0;

  public LineCounter() {
    super(API);
  }

  /**
   * Get the max line number, or -1 if no line number was visited.
   */
  public int getMaxLineNumber() {
    return _maxLineNumber;
  }

  /**
   * Get the quantity of methods.
   */
  public int getMethodQuantity() {
    return _methodQuantity;
  }

  @Override
  public MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature,
                                   final String[] exceptions) {
    _methodQuantity++;
    // The adapter has no delegate, so all other instructions are discarded and only line number
    // entries are examined.
    return new MethodVisitorAdapter();
  }

  private class MethodVisitorAdapter extends MethodVisitor {

    public MethodVisitorAdapter() {
      super(API);
    }

    @Override
    public void visitLineNumber(int line, Label start) {
      // Keeps a running maximum; with no line number table anywhere the value stays -1.
      if (line > _maxLineNumber) {
        _maxLineNumber = line;
      }
      super.visitLineNumber(line, start);
    }
  }
}
