/*
 * Rewrites a class for multi-session line coverage. Each method the reader visits is routed
 * through a ClassMethodProcessor that writes to a checking adapter. When the class ends, two
 * static synthetic int fields and a private static __get_cov_array() are appended. The generated
 * method gets its boolean[] only by passing {class number, max line number} to the object held in
 * __coverage_handler, and it keeps no cached copy in the class.
 */
package zenvador.com.parasoft.instrumentation.core.processors.line.multi;

import static zenvador.org.objectweb.asm.Opcodes.*;

import zenvador.com.parasoft.instrumentation.core.processors.common.EmptyMV;
import zenvador.com.parasoft.instrumentation.core.processors.line.AbstractClassInstrumentator;
import zenvador.com.parasoft.instrumentation.core.processors.line.AbstractMethodProcessor;
import zenvador.com.parasoft.instrumentation.core.processors.line.ClassMethodProcessor;
import zenvador.com.parasoft.instrumentation.core.processors.line.InstructionsCollector;
import zenvador.com.parasoft.instrumentation.core.util.AsmUtil;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;
import zenvador.org.objectweb.asm.ClassVisitor;
import zenvador.org.objectweb.asm.FieldVisitor;
import zenvador.org.objectweb.asm.MethodVisitor;
import zenvador.org.objectweb.asm.Opcodes;
import zenvador.org.objectweb.asm.util.CheckMethodAdapter;

/**
 * multi-session line coverage
 *
 */
public class MultiSessionClassInstrumentator extends AbstractClassInstrumentator {

	public MultiSessionClassInstrumentator(ClassVisitor cv, String sInternalClassname, int classNumber, int maxLineNumber) {
		// Note: for multi-session, we set bRuntimeCoverageHandler=true 
		super(cv, sInternalClassname, classNumber, maxLineNumber, true);
	}

	@Override
	public void visitEnd() {
		// Fields and the helper have to be emitted before super.visitEnd() closes the class,
		// because ASM accepts no members after visitEnd.
		addClassFields();
		addInitMethod(); // __get_cov_array()
		super.visitEnd();
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature,
			String[] exceptions) {
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		// Wraps the downstream visitor so ASM checks each visit call the processor forwards. Its
		// version comes from _javaVersion, so version-dependent checks follow the instrumented
		// class.
		CheckMethodAdapter ca = new CheckMethodAdapter(mv);
		ca.version = _javaVersion;
		RuntimeLogger.debug("Visiting method: " + name);
		
		// The collector forwards to an EmptyMV. The collector and ca both go to the processor,
		// which is returned in place of mv, so the method body is visited through it.
		InstructionsCollector ins = new InstructionsCollector(Opcodes.ASM9, new EmptyMV(Opcodes.ASM9));
		AbstractMethodProcessor mtdProc = new ClassMethodProcessor(Opcodes.ASM9, access, name, desc, signature, exceptions, ins, ca, _sInternalClassname);

		return mtdProc;
	}

	/**	
	 * Add a static '__get_cov_array' method which passes {class id, max lines} to the
	 * runtime coverage handler through equals() and returns the boolean[] left in slot 0
	 * of the argument array.
	 */
	@Override
	protected void addInitMethod() 
	{
		RuntimeLogger.debug("Adding method (runtime) __get_cov_array");
		MethodVisitor mv = cv.visitMethod(ACC_PRIVATE + ACC_STATIC + ACC_SYNTHETIC, "__get_cov_array", "()[Z", null, null);
		mv.visitCode();
		mv.visitFieldInsn(GETSTATIC, "java/util/UnknownFormatFlagsException", "__coverage_handler", "Ljava/lang/Object;");
		mv.visitInsn(ICONST_2);
		mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
		mv.visitInsn(DUP);
		mv.visitInsn(ICONST_0);
		AsmUtil.push(mv, _classNumber);
		mv.visitMethodInsn(INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
		mv.visitInsn(AASTORE);
		mv.visitInsn(DUP);
		mv.visitInsn(ICONST_1);
		AsmUtil.push(mv, _maxLineNumber);
		mv.visitMethodInsn(INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
		mv.visitInsn(AASTORE);
		// DUP_X1 keeps a copy of the array beneath the handler, so it survives the equals call
		// that consumes both the receiver and the argument.
		mv.visitInsn(DUP_X1);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false);
		mv.visitInsn(POP);
		mv.visitInsn(ICONST_0);
		mv.visitInsn(AALOAD);
		// Slot 0 must have been replaced by a boolean[] inside equals. If it still holds the
		// Integer class number, CHECKCAST throws ClassCastException.
		mv.visitTypeInsn(CHECKCAST, "[Z");
		mv.visitInsn(ARETURN);
		mv.visitMaxs(0, 0);
		mv.visitEnd();		
	}

	
	/**
	 * Add fields __max_lines and __class_id
	 */
	@Override
	protected void addClassFields() {
		addClassFields(ACC_PRIVATE);
	}

	/**
	 * Flags are joined with +, so access must carry only bits other than ACC_STATIC, ACC_SYNTHETIC
	 * and ACC_FINAL, or a repeated bit carries into another flag. With a null value, neither field
	 * gets a ConstantValue attribute.
	 */
	protected void addClassFields(int access) {
		RuntimeLogger.debug("Adding field: __max_lines");
		FieldVisitor fv = this.cv.visitField(access + ACC_STATIC + ACC_SYNTHETIC + ACC_FINAL, "__max_lines", "I", null, null);
		fv.visitEnd();
		
		RuntimeLogger.debug("Adding field: __class_id");
		fv = this.cv.visitField(access + ACC_STATIC + ACC_SYNTHETIC + ACC_FINAL, "__class_id", "I", null, null);
		fv.visitEnd();
	}

}
