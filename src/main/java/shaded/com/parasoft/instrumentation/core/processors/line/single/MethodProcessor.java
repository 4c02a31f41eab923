/*
 * Buffers a method as a tree, reserves a local slot for the coverage array, and on visitEnd
 * produces the instrumented method. On entry it calls __get_cov_array and stores the result in the
 * slot just after this and the arguments, shifting every original local at or above that slot up
 * by one. At the end, the buffered instructions first feed the collector, then the whole method is
 * replayed through MethodInstrumentator into the writer.
 */
package shaded.com.parasoft.instrumentation.core.processors.line.single;

import shaded.com.parasoft.instrumentation.core.processors.line.InstructionsCollector;
import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.MethodVisitor;
import shaded.org.objectweb.asm.Opcodes;
import shaded.org.objectweb.asm.Type;
import shaded.org.objectweb.asm.tree.MethodNode;

class MethodProcessor extends MethodNode {
  private final InstructionsCollector _collector;
  private final String _sInternalClassName;
  private final MethodVisitor _writer;
  private final int _localVariableNum;

  MethodProcessor(final int api, final int access, final String name, final String desc, final String signature,
                  final String[] exceptions,
                  final InstructionsCollector collector,
                  final MethodVisitor mv,
                  final String sInternalClassName) {
    super(api, access, name, desc, signature, exceptions);
    _collector = collector;
    _writer = mv;
    _sInternalClassName = sInternalClassName;
    // first free local slot after "this" (if any) and the arguments
    int position = (Opcodes.ACC_STATIC & access) == 0 ? 1 : 0;
    // For an instance method with descriptor (IJ)V, the count is 1 for this, 1 for the int and 2
    // for the long, so the slot is 4.
    for (final Type t : Type.getArgumentTypes(desc)) {
      position += t.getSize();
    }
    _localVariableNum = position;
  }

  @Override
  public void visitCode() {
    // starting
    // bool[] __coverage_array = __get_cov_array();
    visitMethodInsn(Opcodes.INVOKESTATIC, _sInternalClassName, "__get_cov_array", "()[Z", false);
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
  public final void visitLocalVariable(final String name, final String desc, final String signature, final Label start,
                                       final Label end, final int index) {
    super.visitLocalVariable(name, desc, signature, start, end, correctLocalVariable(index));
  }

  /**
   * With slot 4, original local 4 becomes 5 and local 3 stays 3; a long or double at or above the
   * slot moves as a whole, since the array takes only one slot.
   */
  private int correctLocalVariable(final int var) {
    if (var >= _localVariableNum) {
      return var + 1;
    }
    return var;
  }

  @Override
  public void visitEnd() {
    // The collector must have seen every instruction before getMethodData is handed to
    // MethodInstrumentator, so these two steps cannot be swapped.
    this.instructions.accept(_collector);
    this.accept(new MethodInstrumentator(Opcodes.ASM5, _writer, _collector.getMethodData(), _localVariableNum));
    super.visitEnd();
  }
}
