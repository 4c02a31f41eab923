/*
 * Rewrites JUnit runner classes so that each call to run(RunNotifier) first registers a newly
 * created JtestExecutionListener on the notifier. It also adds a marker static int field to the
 * visited class. All other methods pass through unchanged.
 */
package com.ellelia.jtest.instrumentation.core.main;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.AdviceAdapter;

public class AddListenerAdapter extends ClassVisitor {

	public AddListenerAdapter(ClassVisitor visitor) {
		super(Opcodes.ASM7, visitor);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodVisitor methodVisitor = super.visitMethod(access, name, desc, signature, exceptions);
		if (methodVisitor == null) {
			return null;
		}
		// Only the exact JUnit 4 run signature is wrapped; overloads with other descriptors are
		// left alone.
		if (name.equals("run") && desc.equals("(Lorg/junit/runner/notification/RunNotifier;)V")) {
			return new AddListenerMethodAdapter(access, name, desc, methodVisitor);
		}
		return methodVisitor;
	}

	class AddListenerMethodAdapter extends AdviceAdapter {

		public AddListenerMethodAdapter(int access, String name, String desc, MethodVisitor mv) {
			super(Opcodes.ASM7, mv, access, name, desc);
		}

		@Override
		public void onMethodEnter() {
			// Slot 1 holds the RunNotifier argument of the instance method. A new listener is
			// built and passed to removeListener, then another new one is built and passed to
			// addListener. AdviceAdapter places this code at method entry.
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitTypeInsn(Opcodes.NEW, "com/ellelia/jtest/runtime/junit4listeners/JtestExecutionListener");
			mv.visitInsn(Opcodes.DUP);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "com/ellelia/jtest/runtime/junit4listeners/JtestExecutionListener", "<init>", "()V", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/junit/runner/notification/RunNotifier", "removeListener",
					"(Lorg/junit/runner/notification/RunListener;)V", false);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitTypeInsn(Opcodes.NEW, "com/ellelia/jtest/runtime/junit4listeners/JtestExecutionListener");
			mv.visitInsn(Opcodes.DUP);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "com/ellelia/jtest/runtime/junit4listeners/JtestExecutionListener", "<init>", "()V",	false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/junit/runner/notification/RunNotifier", "addListener",
					"(Lorg/junit/runner/notification/RunListener;)V", false);
		}

		@Override
		public void visitEnd() {
			// This visitEnd belongs to the method adapter but writes to the enclosing class
			// visitor cv. So the private static int field is added when visiting of run ends, and
			// visitEnd is not forwarded to the method visitor.
			FieldVisitor fv = cv.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC,
					"__jtest_runner_instrumentation", "I", null, 0);
			if (fv != null) {
				fv.visitEnd();
			}
			cv.visitEnd();
		}

	};
}
