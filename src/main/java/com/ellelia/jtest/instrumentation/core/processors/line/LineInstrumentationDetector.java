package com.ellelia.jtest.instrumentation.core.processors.line;

import com.ellelia.jtest.instrumentation.core.io.ManipulationUtil;

import java.io.File;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * This class checks whether the line instrumentation was already used on given class.
 */
class LineInstrumentationDetector {

  /**
   * Checks whether the line instrumentation was already used.
   * @param abClazz given class bytecode
   * @return whether the line instrumentation was already used
   */
  static boolean isInstrumented(byte[] abClazz) {
    // Parses the whole class with flags 0, but only method names are inspected.
    ClassReader reader = new ClassReader(abClazz);
    DetectorHelper visitor = new DetectorHelper(Opcodes.ASM9);
    reader.accept(visitor, 0);
    return visitor.wasInstrumented();
  }

  /**
   * Checks whether the line instrumentation was already used.
   * @param clazz given file
   * @return whether the line instrumentation was already used
   */
  static boolean isInstrumented(File clazz) {
    return isInstrumented(ManipulationUtil.readBytecode(clazz));
  }

  /**
   * Helper which iterates over methods in the given class and checks whether one of them is
   * the method added by the instrumentation.
   */
  private final static class DetectorHelper extends ClassVisitor {

    private boolean _bWasInstrumented = false;

    private DetectorHelper(int api) {
      super(api);
    }

    /**
     * Only the name matters; access flags and descriptor are ignored.
     */
    @Override
    public MethodVisitor visitMethod(int access,
                                     String name,
                                     String descriptor,
                                     String signature,
                                     String[] exceptions) {
      if (ILineInstrumentationConstants.GET_COV_ARRAY_METHOD_NAME.equals(name)) {
        _bWasInstrumented = true;
      }
      // With no delegate this returns null, so ASM skips the method bodies.
      return super.visitMethod(access, name, descriptor, signature, exceptions);
    }

    boolean wasInstrumented() {
      return _bWasInstrumented;
    }
  }

}
