package com.ellelia.jtest.instrumentation.core.processors.line;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * This class is responsible for instrumenting specific method in interface. It is using MethodNode. First all
 * instructions are passed to InstructionsCollector and then they are passed to MethodInstrumentator which should dump
 * them back to the next method visitor. Between this instructions instrumentator modifies the instructions adding
 * 'instrumentation' instructions.
 */
public class InterfaceMethodProcessor extends AbstractMethodProcessor {


  public InterfaceMethodProcessor(int api,
                                  final int access,
                                  final String name,
                                  final String desc,
                                  final String signature,
                                  final String[] exceptions,
                                  final InstructionsCollector collector,
                                  final MethodVisitor mv,
                                  String sInternalClassName) {
    super(api, access, name, desc, signature, exceptions, collector, mv, sInternalClassName);
  }

  @Override
  public void visitCode() {
    //if this is clinit we need to fill it with clinit for the 2 dimension array.
    if ("<clinit>".equals(this.name)) { //$NON-NLS-1$
      // A one-element int array goes into __sequence.
      visitInsn(Opcodes.ICONST_1);
      visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_INT);
      visitFieldInsn(Opcodes.PUTSTATIC, _sInternalClassName, "__sequence", "[I");

      // A one-element boolean[][] with a null row goes into __coverage_array.
      visitInsn(Opcodes.ICONST_1);
      visitTypeInsn(Opcodes.ANEWARRAY, "[Z");
      visitFieldInsn(Opcodes.PUTSTATIC, _sInternalClassName, "__coverage_array", "[[Z");

    }

    // insert the following: boolean[] executableLines = __get_cov_array();
    visitMethodInsn(Opcodes.INVOKESTATIC, _sInternalClassName, ILineInstrumentationConstants.GET_COV_ARRAY_METHOD_NAME,
        ILineInstrumentationConstants.GET_COV_ARRAY_DESC, true);

    super.visitCode();
  }
}
