package com.ellelia.jtest.instrumentation.core.processors.line;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.commons.InstructionAdapter;

/**
 * Collects important instructions from instructions of method node. the most important information are about jump
 * instruction, and label-line mappings.
 */
public class InstructionsCollector extends InstructionAdapter {

  private final TemporaryMethodData _temporaryMethodData = new TemporaryMethodData();

  public InstructionsCollector(int api, final MethodVisitor mv) {
    super(api, mv);
  }

  /**
   * Records the target without calling super, so the jump is not forwarded to the delegate.
   */
  @Override
  public void visitJumpInsn(final int opcode, final Label label) {
    _temporaryMethodData.addJumpInstructionTarget(label);
  }

  @Override
  public void visitLineNumber(int line, Label start) {
    _temporaryMethodData.addLineLabelMapping(start, line);
  }

  public TemporaryMethodData getMethodData() {
    return _temporaryMethodData;
  }
}
