package com.ellelia.jtest.instrumentation.core.processors.line;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * This class is responsible for instrumenting specific method in class. It is using MethodNode. First all instructions
 * are passed to InstructionsCollector and then they are passed to MethodInstrumentator which should dump them back to
 * the next method visitor. Between this instructions instrumentator modifies the instructions adding 'instrumentation'
 * instructions.
 */
public class ClassMethodProcessor extends AbstractMethodProcessor {

  public ClassMethodProcessor(int api, final int access, final String name, final String desc, final String signature,
                              final String[] exceptions,
                              final InstructionsCollector collector, final MethodVisitor mv,
                              String sInternalClassName) {
    super(api, access, name, desc, signature, exceptions, collector, mv, sInternalClassName);
  }

  /**
   * Runs before AbstractMethodProcessor.visitCode, which stores this call's result into the extra
   * local.
   */
  @Override
  public void visitCode() {
    // insert the following: boolean[] executableLines = __get_cov_array();
    visitMethodInsn(Opcodes.INVOKESTATIC, _sInternalClassName,
        ILineInstrumentationConstants.GET_COV_ARRAY_METHOD_NAME, ILineInstrumentationConstants.GET_COV_ARRAY_DESC,
        false);

    super.visitCode();
  }
}
