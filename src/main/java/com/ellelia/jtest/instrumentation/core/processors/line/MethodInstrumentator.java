/*
 * Replays a buffered method into the next visitor and inserts stores that set coverage[line - 1] =
 * true in the boolean array kept in the reserved local slot. A probe goes before each jump,
 * switch, return, throw and selected label, using the most recent line number. After a probe,
 * _lastVisitedLine is reset to -1, so further jumps or labels on the same line add nothing until a
 * new line entry appears. _lastVisitedLineMem keeps the line, so returns and throws still mark it.
 * Frames are widened to declare the extra "[Z" local.
 */
package com.ellelia.jtest.instrumentation.core.processors.line;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.InstructionAdapter;

/**
 * It is second step of instrumentation procedures. It passes the instructions on to the next method visitor and
 * inserts stores into the coverage array marking executed lines.
 */
class MethodInstrumentator extends InstructionAdapter {

  private final TemporaryMethodData _data;
  private int _lastVisitedLine = -1;
  private final int _localVariableNum;
  private int _lastVisitedLineMem = -1;

  MethodInstrumentator(int api, final MethodVisitor mv, final TemporaryMethodData temporaryMethodData,
                       int localVariableNum) {
    super(api, mv);
    this._data = temporaryMethodData;
    this._localVariableNum = localVariableNum;
  }

  @Override
  public void visitInsn(final int opcode) {
    switch (opcode) {
      //returns
      case Opcodes.ARETURN:
      case Opcodes.DRETURN:
      case Opcodes.FRETURN:
      case Opcodes.IRETURN:
      case Opcodes.LRETURN:
      case Opcodes.RETURN:
        //throw
      case Opcodes.ATHROW:
        // Uses the remembered line that a probe never clears, so leaving the method always marks
        // the line it leaves from, even when that line was already stored once.
        addCall(_lastVisitedLineMem);
        break;
    }
    super.visitInsn(opcode);
  }

  @Override
  public void visitJumpInsn(final int opcode, final Label label) {
    addCall(_lastVisitedLine);

    super.visitJumpInsn(opcode, label);

  }

  @Override
  public void visitLabel(Label label) {
    // The store is emitted before the label, so it runs only when execution falls through into the
    // label, not when a jump lands on it.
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

  @Override
  public void visitFrame(final int type, final int nLocal, final Object[] local, final int nStack,
                         final Object[] stack) {
    // Rebuilds the frame's locals with "[Z" at the reserved slot. Example: static (IJ)V has locals
    // [INTEGER, LONG] and slot 3; the LONG advances pos past its second slot, giving [INTEGER,
    // LONG, "[Z"]. Example: no locals and slot 2 gives [TOP, TOP, "[Z"].
    final Object[] extendedLocals = new Object[Math.max(nLocal, this._localVariableNum) + 1];

    int idx = 0;
    int newIdx = 0;
    for (int pos = 0; idx < nLocal || pos <= this._localVariableNum; pos++) {
      if (pos == this._localVariableNum) {
        extendedLocals[newIdx++] = "[Z";
      } else if (idx < nLocal) {
        final Object t = local[idx++];
        extendedLocals[newIdx++] = t;
        if (t == Opcodes.LONG || t == Opcodes.DOUBLE) {
          pos += 1;
        }
      } else {
        extendedLocals[newIdx++] = Opcodes.TOP;
      }
    }

    // newIdx is the real entry count, which can be smaller than the array because long and double
    // take one entry for two slots.
    super.visitFrame(type, newIdx, extendedLocals, nStack, stack);
  }

  private void addCall(int lineNumber) {
    // Skips the -1 sentinel, so nothing is stored before the first line entry or right after a
    // probe that has already cleared the pending line.
    if (lineNumber <= 0) {
      return;
    }
    this.visitVarInsn(Opcodes.ALOAD, this._localVariableNum);
    AsmUtil.push(this, lineNumber - 1);
    super.visitInsn(Opcodes.ICONST_1);
    super.visitInsn(Opcodes.BASTORE);
    _lastVisitedLine = -1;
  }
}
