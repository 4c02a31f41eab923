/*
 * Rewrites a class for single-session line coverage. Each method visitor from the base class is
 * wrapped in a CheckMethodAdapter and then in a ClassMethodProcessor. At the end of the class four
 * static fields and a __get_cov_array method are added. The generated method caches the coverage
 * array in __coverage_array and fetches it again whenever __sequence differs from a global
 * sequence number. The runtime handler flag decides whether the array comes from a handler object
 * reached through a field on a bootstrap class or from CoverageStorage.
 */
package com.ellelia.jtest.instrumentation.core.processors.line.single;

import com.ellelia.jtest.instrumentation.core.processors.common.EmptyMV;
import com.ellelia.jtest.instrumentation.core.processors.line.AbstractClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.processors.line.AsmUtil;
import com.ellelia.jtest.instrumentation.core.processors.line.ClassMethodProcessor;
import com.ellelia.jtest.instrumentation.core.processors.line.InstructionsCollector;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.util.CheckMethodAdapter;

public class SingleSessionClassInstrumentator extends AbstractClassInstrumentator {

	public SingleSessionClassInstrumentator(final ClassVisitor cv, final String sInternalClassname,
			final int classNumber, final int maxLineNumber, final boolean bRuntimeCoverageHandler) {
		super(cv, sInternalClassname, classNumber, maxLineNumber, bRuntimeCoverageHandler);
	}

	@Override
	public MethodVisitor visitMethod(final int access, final String name, final String desc,
			final String signature, final String[] exceptions) {

		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		// The checking adapter is given the class file version so that it validates instructions
		// against that version.
		final CheckMethodAdapter adapter = new CheckMethodAdapter(mv);
		adapter.version = _javaVersion;
		RuntimeLogger.debug("Visiting method: " + name);
		// The collector forwards to an EmptyMV, so whatever it passes on is dropped; only the
		// adapter leads on to the written class.
		final InstructionsCollector collector = new InstructionsCollector(Opcodes.ASM7, new EmptyMV(Opcodes.ASM7));
		mv = new ClassMethodProcessor(Opcodes.ASM7, access, name, desc, signature,
				exceptions, collector, adapter, _sInternalClassname);
		return mv;
	}

	@Override
	public void visitEnd() {
		// Fields and method must be emitted before super.visitEnd, since a class visitor takes no
		// members after visitEnd.
		addClassFields();

		addInitMethod();

		super.visitEnd();
	}

	@Override
	protected void addInitMethod() {
				// Both branches emit the same name, descriptor and caching logic and differ only
				// in where a fresh array comes from.
				if (_bRuntimeCoverageHandler) {
					RuntimeLogger.debug("Adding method (runtime) __get_cov_array");
					MethodVisitor mv = cv.visitMethod(Opcodes.ACC_PRIVATE
							| Opcodes.ACC_SYNTHETIC | Opcodes.ACC_STATIC, "__get_cov_array", "()[Z",
							null,
							null);
					mv.visitCode();

					// cached array is returned while the sequence number is unchanged
					final Label lReloadArray = new Label();
					mv.visitFieldInsn(Opcodes.GETSTATIC, _sInternalClassname, "__sequence", "I");
					mv.visitFieldInsn(Opcodes.GETSTATIC, "java/util/EmptyStackException", "__sequenceNumber", "I");
					// IF_ICMPNE compares the two ints and branches when they differ; for example,
					// a cached 3 against a global 4 goes to the reload.
					mv.visitJumpInsn(Opcodes.IF_ICMPNE, lReloadArray);

					mv.visitFieldInsn(Opcodes.GETSTATIC, _sInternalClassname, "__coverage_array", "[Z");
					mv.visitInsn(Opcodes.ARETURN);

					mv.visitLabel(lReloadArray);
					// The method is static with no arguments and the stack is empty at this point,
					// so the full frame lists no locals and no stack items.
					mv.visitFrame(Opcodes.F_NEW, 0, new Object[0], 0, new Object[0]);
					// passes {classId, maxLines} to the handler through equals() and takes element 0 of that array
					mv.visitFieldInsn(Opcodes.GETSTATIC, "java/util/UnknownFormatFlagsException", "__coverage_handler",
							"Ljava/lang/Object;");
					mv.visitInsn(Opcodes.ICONST_2);
					mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
					mv.visitInsn(Opcodes.DUP);
					mv.visitInsn(Opcodes.ICONST_0);
					mv.visitTypeInsn(Opcodes.NEW, "java/lang/Integer");
					mv.visitInsn(Opcodes.DUP);
					AsmUtil.push(mv, this._classNumber);
					mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Integer", "<init>", "(I)V", false);
					mv.visitInsn(Opcodes.AASTORE);
					mv.visitInsn(Opcodes.DUP);
					mv.visitInsn(Opcodes.ICONST_1);
					AsmUtil.push(mv, this._maxLineNumber);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
					mv.visitInsn(Opcodes.AASTORE);
					mv.visitInsn(Opcodes.DUP_X1);
					mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false);
					mv.visitInsn(Opcodes.POP);
					mv.visitInsn(Opcodes.ICONST_0);
					mv.visitInsn(Opcodes.AALOAD);
					mv.visitTypeInsn(Opcodes.CHECKCAST, "[Z");
					// The array is duplicated so that one copy is cached in __coverage_array and
					// the other is returned. The global number is then copied into __sequence, and
					// later calls take the fast path until that number changes.
					mv.visitInsn(Opcodes.DUP);
					mv.visitFieldInsn(Opcodes.PUTSTATIC, _sInternalClassname, "__coverage_array", "[Z");
					mv.visitFieldInsn(Opcodes.GETSTATIC, "java/util/EmptyStackException", "__sequenceNumber", "I");
					mv.visitFieldInsn(Opcodes.PUTSTATIC, _sInternalClassname, "__sequence", "I");
					mv.visitInsn(Opcodes.ARETURN);
					mv.visitMaxs(3, 3);
					mv.visitEnd();

				} else {
					RuntimeLogger.debug("Adding method __get_cov_array");
					MethodVisitor mv = cv.visitMethod(Opcodes.ACC_PRIVATE
							| Opcodes.ACC_SYNTHETIC | Opcodes.ACC_STATIC, "__get_cov_array", "()[Z",
							null,
							null);
					mv.visitCode();

					final Label lReloadArray = new Label();
					mv.visitFieldInsn(Opcodes.GETSTATIC, _sInternalClassname, "__sequence", "I");
					// Without the runtime handler, the sequence number is read from
					// CoverageStorage and the array is fetched through its static method, using
					// the same caching.
					mv.visitFieldInsn(Opcodes.GETSTATIC, "zenvador/com/ellelia/jtest/runtime/CoverageStorage", "__sequenceNumber", "I");
					mv.visitJumpInsn(Opcodes.IF_ICMPNE, lReloadArray);

					mv.visitFieldInsn(Opcodes.GETSTATIC, _sInternalClassname, "__coverage_array", "[Z");
					mv.visitInsn(Opcodes.ARETURN);

					mv.visitLabel(lReloadArray);
					mv.visitFrame(Opcodes.F_NEW, 0, new Object[0], 0, new Object[0]);
					// The class id and line count are boxed and passed in that order to
					// getCoverageArrayImpl. Its result is cached and returned exactly as in the
					// runtime branch.
					mv.visitTypeInsn(Opcodes.NEW, "java/lang/Integer");
					mv.visitInsn(Opcodes.DUP);
					AsmUtil.push(mv, this._classNumber);
					mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Integer", "<init>", "(I)V", false);
					AsmUtil.push(mv, this._maxLineNumber);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "zenvador/com/ellelia/jtest/runtime/CoverageStorage", "getCoverageArrayImpl",
							"(Ljava/lang/Integer;Ljava/lang/Integer;)[Z", false);
					mv.visitInsn(Opcodes.DUP);
					mv.visitFieldInsn(Opcodes.PUTSTATIC, _sInternalClassname, "__coverage_array", "[Z");
					mv.visitFieldInsn(Opcodes.GETSTATIC, "zenvador/com/ellelia/jtest/runtime/CoverageStorage", "__sequenceNumber", "I");
					mv.visitFieldInsn(Opcodes.PUTSTATIC, _sInternalClassname, "__sequence", "I");
					mv.visitInsn(Opcodes.ARETURN);
					mv.visitMaxs(0, 0);
					mv.visitEnd();
				}
	}

	@Override
	protected void addClassFields() {
		RuntimeLogger.debug("Adding field: __max_lines");
		// The id and the line count are given as constant values of static final fields, so each
		// class carries its own numbers.
		cv.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL | Opcodes.ACC_SYNTHETIC, "__max_lines",
				"I", null, _maxLineNumber).visitEnd();
		RuntimeLogger.debug("Adding field: __class_id");
		cv.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL | Opcodes.ACC_SYNTHETIC, "__class_id",
				"I", null, _classNumber).visitEnd();
		RuntimeLogger.debug("Adding field: __sequence");
		// __sequence and __coverage_array are not final because __get_cov_array overwrites both on
		// every reload.
		cv.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC, "__sequence", "I", null, 0).visitEnd();
		RuntimeLogger.debug("Adding field: __coverage_array");
		cv.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC, "__coverage_array",
				"[Z", null, null).visitEnd();
	}
}
