/*
 * Rewrites a class with ASM so that each method named run that takes a JUnit RunNotifier and
 * returns void begins by registering a JtestExecutionListener on that notifier. The outer visitor
 * selects those methods and wraps them in an AdviceAdapter subclass, which injects the code at
 * method entry and, when the method ends, declares a marker field on the class.
 */
package shaded.com.parasoft.instrumentation.core.main;

import shaded.org.objectweb.asm.ClassVisitor;
import shaded.org.objectweb.asm.FieldVisitor;
import shaded.org.objectweb.asm.MethodVisitor;
import shaded.org.objectweb.asm.Opcodes;
import shaded.org.objectweb.asm.commons.AdviceAdapter;

/**
 * Injects listener to RunNotifier to provide executed explicitly methods
 * collection
 */
public class AddListenerAdapter extends ClassVisitor {

  /**
   * Setup ASM adapter with class writer
   * 
   * @param cv
   */
  public AddListenerAdapter(ClassVisitor cv) {
    super(Opcodes.ASM5, cv);
  }

  @Override
  public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
    MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
    // A null method visitor means the downstream visitor skips the method, so nothing is wrapped;
    // name and descriptor must both match exactly.
    if ((mv != null) && (name.equals("run")) && (desc.equals("(Lorg/junit/runner/notification/RunNotifier;)V"))) {
      mv = new AddListenerMethodAdapter(access, name, desc, mv);
    }
    return mv;
  }

  /**
   * Wrap method body with new code;
   */
  class AddListenerMethodAdapter extends AdviceAdapter {

    /**
     * @param access
     * @param name
     * @param desc
     * @param mv
     */
    public AddListenerMethodAdapter(int access, String name, String desc, MethodVisitor mv) {
      super(Opcodes.ASM5, mv, access, name, desc);
    }

    @Override
    public void onMethodEnter() {
      // In an instance method slot 1 holds the first argument, the RunNotifier. Each NEW, DUP,
      // INVOKESPECIAL triple leaves one built listener above the notifier, and the virtual call
      // consumes both, so the operand stack is empty again before the original body runs.
      mv.visitVarInsn(ALOAD, 1);
      mv.visitTypeInsn(NEW, "com/parasoft/jtest/runtime/junit4listeners/JtestExecutionListener");
      mv.visitInsn(DUP);
      mv.visitMethodInsn(INVOKESPECIAL, "com/parasoft/jtest/runtime/junit4listeners/JtestExecutionListener", "<init>",
          "()V", false);
      mv.visitMethodInsn(INVOKEVIRTUAL, "org/junit/runner/notification/RunNotifier", "removeListener",
          "(Lorg/junit/runner/notification/RunListener;)V", false);

      mv.visitVarInsn(ALOAD, 1);
      mv.visitTypeInsn(NEW, "com/parasoft/jtest/runtime/junit4listeners/JtestExecutionListener");
      mv.visitInsn(DUP);
      mv.visitMethodInsn(INVOKESPECIAL, "com/parasoft/jtest/runtime/junit4listeners/JtestExecutionListener", "<init>",
          "()V", false);
      mv.visitMethodInsn(INVOKEVIRTUAL, "org/junit/runner/notification/RunNotifier", "addListener",
          "(Lorg/junit/runner/notification/RunListener;)V", false);
    }

    @Override
    public void visitEnd() {
      // Declares a private static synthetic int field with constant value 0; fv is null when the
      // class visitor declines the field.
      FieldVisitor fv = cv.visitField(ACC_SYNTHETIC | ACC_STATIC | ACC_PRIVATE, "__jtest_runner_instrumentation", "I",
          null, 0);
      if (fv != null) {
        fv.visitEnd();
      }
      cv.visitEnd();
    }
  }

}
