/*
 * Buffers a whole method as a MethodNode while moving every local variable slot at or after the
 * coverage slot up by one. visitEnd first runs the buffered instructions through the
 * InstructionsCollector to gather jump targets and line labels. It then replays the method through
 * a MethodInstrumentator into the real writer. Subclasses push the coverage array in visitCode
 * before calling this class's visitCode, which stores it into the reserved slot.
 */
package com.ellelia.jtest.instrumentation.core.processors.line;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.MethodNode;

/**
 * Common base of ClassMethodProcessor and InterfaceMethodProcessor. The coverage array is kept in an extra local
 * variable placed right after the method arguments; all later locals are shifted by one.
 */
public abstract class AbstractMethodProcessor extends MethodNode {

  private final InstructionsCollector _collector;
  private final MethodVisitor _writer;
  protected final String _sInternalClassName;
  protected final int _localVariableNum;

  AbstractMethodProcessor(int api, final int access, final String name, final String desc, final String signature,
                          final String[] exceptions,
                          final InstructionsCollector collector, final MethodVisitor mv, String sInternalClassName) {
    super(api, access, name, desc, signature, exceptions);
    _collector = collector;
    _writer = mv;
    _sInternalClassName = sInternalClassName;
    // Instance methods use slot 0 for this, and long and double arguments take two slots. Example:
    // an instance method with descriptor (JI)V gives 1 + 2 + 1 = 4, so the coverage array lives in
    // slot 4.
    int position = 0 == (Opcodes.ACC_STATIC & access) ? 1 : 0;
    for (final Type t : Type.getArgumentTypes(desc)) {
      position += t.getSize();
    }
    _localVariableNum = position;
  }

  @Override
  public void visitCode() {
    // Calls super directly so the store skips correctLocalVariable and lands in the reserved slot
    // itself. It expects the array already on the operand stack.
    super.visitVarInsn(Opcodes.ASTORE, _localVariableNum);
    super.visitCode();
  }

  @Override
  public final void visitVarInsn(final int opcode, final int var) {
    super.visitVarInsn(opcode, correctLocalVariable(var));
  }

  @Override
  public final void visitIincInsn(final int var, final int increment) {
    super.visitIincInsn(correctLocalVariable(var), increment);
  }

  @Override
  public final void visitLocalVariable(final String name, final String desc, final String signature,
                                       final Label start, final Label end, final int index) {
    super.visitLocalVariable(name, desc, signature, start, end, correctLocalVariable(index));
  }

  private int correctLocalVariable(final int var) {
    // Example with _localVariableNum 4: argument slot 3 stays 3, while the method's own local 4
    // becomes 5, leaving slot 4 to the coverage array.
    return var < _localVariableNum ? var : var + 1;
  }

  @Override
  public void visitEnd() {
    // The collector has to see all instructions before the instrumentator starts, because label
    // decisions there depend on the data collected here.
    this.instructions.accept(_collector);
    // and instrument
    this.accept(new MethodInstrumentator(Opcodes.ASM7, _writer, _collector.getMethodData(), _localVariableNum));
    super.visitEnd();
  }
}
