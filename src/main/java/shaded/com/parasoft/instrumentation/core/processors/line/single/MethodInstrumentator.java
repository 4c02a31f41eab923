/*
 * Rewrites one buffered method so that it records executed lines by setting coverageArray[line -
 * 1] to true in the boolean array that MethodProcessor stored in a reserved local. Stores are
 * emitted just before jumps, switches, returns and throws, and before labels that the collected
 * TemporaryMethodData flags, using the most recent line-number entry.
 */
package shaded.com.parasoft.instrumentation.core.processors.line.single;

import shaded.com.parasoft.instrumentation.core.processors.line.AsmUtil;
import shaded.com.parasoft.instrumentation.core.processors.line.TemporaryMethodData;
import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.MethodVisitor;
import shaded.org.objectweb.asm.Opcodes;
import shaded.org.objectweb.asm.commons.InstructionAdapter;

class MethodInstrumentator extends InstructionAdapter {

  private final TemporaryMethodData _data;
  /**
   * This line is still pending a store; it is reset to -1 after each store so one line is not
   * recorded twice before the next line entry.
   */
  private int _lastVisitedLine = -1;
  private final int _localVariableNum;

  /**
   * Latest line seen, never reset by a store, so a return or throw records its line even if a jump
   * on the same line already did.
   */
  private int _lastVisitedLineMem = -1;

  MethodInstrumentator(final int api,
                       final MethodVisitor mv,
                       final TemporaryMethodData temporaryMethodData,
                       final int localVariableNum) {
    super(api, mv);
    _data = temporaryMethodData;
    _localVariableNum = localVariableNum;
  }

  @Override
  public void visitInsn(final int opcode) {
    switch (opcode) {
    case Opcodes.IRETURN:
    case Opcodes.LRETURN:
    case Opcodes.FRETURN:
    case Opcodes.DRETURN:
    case Opcodes.ARETURN:
    case Opcodes.RETURN:
    case Opcodes.ATHROW:
      // The store goes before the opcode itself, since nothing after a return or throw runs.
      addCall(_lastVisitedLineMem);
    }
    super.visitInsn(opcode);
  }

  @Override
  public void visitJumpInsn(final int opcode, final Label label) {
    // The store precedes the jump so it runs before control leaves.
    addCall(_lastVisitedLine);
    super.visitJumpInsn(opcode, label);
  }

  @Override
  public void visitLabel(final Label label) {
    // Emitted before the label, so only code falling through into the label executes the store;
    // jumps to the label skip it.
    if (_data.wasAnyLineExecuted(label, _lastVisitedLine)) {
      addCall(_lastVisitedLine);
    }
    super.visitLabel(label);
  }

  @Override
  public void visitLookupSwitchInsn(final Label label, final int[] keys, final Label[] labels) {
    addCall(_lastVisitedLine);
    super.visitLookupSwitchInsn(label, keys, labels);
  }

  @Override
  public void visitTableSwitchInsn(final int min, final int max, final Label label, final Label... labels) {
    addCall(_lastVisitedLine);
    super.visitTableSwitchInsn(min, max, label, labels);
  }

  @Override
  public void visitLineNumber(final int line, final Label start) {

    _lastVisitedLine = line;
    _lastVisitedLineMem = line;
    super.visitLineNumber(line, start);
  }

  // coverageArray[lineNumber - 1] = true;
  private void addCall(final int lineNumber) {
    if (lineNumber <= 0) {
      return;
    }
    visitVarInsn(Opcodes.ALOAD, _localVariableNum);
    AsmUtil.push(this, lineNumber - 1);
    // Calling super directly keeps these inserted instructions out of this class's return and
    // throw check.
    super.visitInsn(Opcodes.ICONST_1);
    super.visitInsn(Opcodes.BASTORE);
    _lastVisitedLine = -1;
  }
}
