/*
 * Rewrites an interface for single-session line coverage. Methods go through
 * InterfaceMethodProcessor. At the end of the class, four synthetic static fields, a private
 * static __get_cov_array() and, if the interface had none, a <clinit> are appended. Interface
 * fields must be public static final, so the cached array and its sequence stamp live in slot 0 of
 * the one-element arrays __coverage_array and __sequence, and __get_cov_array writes those slots
 * instead of reassigning the fields. Whether a <clinit> exists is learned while methods are
 * visited, and ASM finishes that before visitEnd. The fetch path again depends on
 * _bRuntimeCoverageHandler.
 */
package zenvador.com.parasoft.instrumentation.core.processors.line.single;

import static zenvador.org.objectweb.asm.Opcodes.*;

import zenvador.com.parasoft.instrumentation.core.processors.common.EmptyMV;
import zenvador.com.parasoft.instrumentation.core.processors.line.AbstractClassInstrumentator;
import zenvador.com.parasoft.instrumentation.core.processors.line.AbstractMethodProcessor;
import zenvador.com.parasoft.instrumentation.core.processors.line.InstructionsCollector;
import zenvador.com.parasoft.instrumentation.core.processors.line.InterfaceMethodProcessor;
import zenvador.com.parasoft.instrumentation.core.util.AsmUtil;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;
import zenvador.org.objectweb.asm.ClassVisitor;
import zenvador.org.objectweb.asm.FieldVisitor;
import zenvador.org.objectweb.asm.Label;
import zenvador.org.objectweb.asm.MethodVisitor;
import zenvador.org.objectweb.asm.Opcodes;
import zenvador.org.objectweb.asm.util.CheckMethodAdapter;

/**
 * single-session line coverage for interface classes
 *
 */
public class SingleSessionInterfaceInstrumentator extends AbstractClassInstrumentator {

	/**
	 * Set by visitMethod when it sees <clinit> and read in visitEnd, so a second class initializer
	 * with the same name and descriptor is never emitted.
	 */
	private boolean _bHasClinitMethod = false;
	
	public SingleSessionInterfaceInstrumentator(ClassVisitor cv, String sInternalClassname, int classNumber, int maxLineNumber, boolean bRuntimeCoverageHandler) {
		super(cv, sInternalClassname, classNumber, maxLineNumber, bRuntimeCoverageHandler);
	}

	
	@Override
	public void visitEnd() {
		addClassFields();
		addInitMethod(); // __get_cov_array()
		// Safe to test here because ASM delivers every visitMethod call before visitEnd.
		if (_bHasClinitMethod == false) {
			addClinitMethod(); // <clinit>
		}
		super.visitEnd();
	}

	
	/**
	 * check if the <clinit> method exists in instrumented interface.
	 * 
	 * @param sMethodName method name
	 */
	private void checkIfInstrumentedInterfaceHasClinitMethod(String sMethodName) {
		if ("<clinit>".equals(sMethodName)) {
			_bHasClinitMethod = true;
		}
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature,
			String[] exceptions) {
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		CheckMethodAdapter ca = new CheckMethodAdapter(mv);
		ca.version = _javaVersion;

		InstructionsCollector ins = new InstructionsCollector(Opcodes.ASM9, new EmptyMV(Opcodes.ASM9));
		AbstractMethodProcessor mtdProc = new InterfaceMethodProcessor(Opcodes.ASM9, access, name, desc, signature, exceptions, ins, ca, _sInternalClassname);
		// Checked for every visited method, including <clinit> itself, which is also routed
		// through the processor.
		checkIfInstrumentedInterfaceHasClinitMethod(name);
		return mtdProc;
	}
	
	
	/**
	 * Add a static '__get_cov_array' method which returns __coverage_array[0] while
	 * __sequence[0] matches the current sequence number, and otherwise fetches a new
	 * array and stores it together with the sequence number in slot 0.
	 */
	@Override
	protected void addInitMethod() 
	{
		MethodVisitor mv;

		// Add '__get_cov_array' method from standard byte code
		if (_bRuntimeCoverageHandler) {
			RuntimeLogger.debug("Adding method (runtime) __get_cov_array");
			mv = this.cv.visitMethod(
					ACC_PRIVATE + ACC_STATIC + ACC_SYNTHETIC,
					"__get_cov_array",
	                "()[Z",
					null,
					null);
			{
				mv.visitCode();
				// Loads __sequence[0], for example 4, and compares it with __sequenceNumber. Equal
				// values return __coverage_array[0], and unequal ones fall through to refetch.
				// Both arrays must already be allocated.
				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__sequence", "[I"); 
				mv.visitInsn(ICONST_0);
				mv.visitInsn(IALOAD);
				mv.visitFieldInsn(GETSTATIC, "java/util/EmptyStackException", "__sequenceNumber", "I");
		        Label l1 = new Label();
				mv.visitJumpInsn(IF_ICMPNE, l1);

				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__coverage_array", "[[Z");
		        mv.visitInsn(ICONST_0);
		        mv.visitInsn(AALOAD);
				mv.visitInsn(ARETURN);
				mv.visitLabel(l1);
		        // The frame is empty: the method has no parameters, and the comparison has
		        // consumed both ints.
		        mv.visitFrame(Opcodes.F_NEW, 0, new Object[0], 0, new Object[0]); // need stack map frame because we jump to this instruction
		        
				// Same handler protocol as the class variant: an Object[] {class number, max line}
				// goes to __coverage_handler.equals, and slot 0 is read back as a boolean[].
				mv.visitFieldInsn(GETSTATIC, "java/util/UnknownFormatFlagsException", "__coverage_handler", "Ljava/lang/Object;");
				mv.visitInsn(ICONST_2);
				mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
				mv.visitInsn(DUP);
				mv.visitInsn(ICONST_0);
				mv.visitTypeInsn(NEW, "java/lang/Integer");
				mv.visitInsn(DUP);
				AsmUtil.push(mv, _classNumber);  
				mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Integer", "<init>", "(I)V", false);  // 1st arg: initialize new Integer with class number
				mv.visitInsn(AASTORE);
				mv.visitInsn(DUP);
				mv.visitInsn(ICONST_1);
				AsmUtil.push(mv, _maxLineNumber);
				mv.visitMethodInsn(INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);	
				mv.visitInsn(AASTORE);
				mv.visitInsn(DUP_X1);
				mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false);	
				mv.visitInsn(POP);
				
				mv.visitInsn(ICONST_0);
				mv.visitInsn(AALOAD);
				mv.visitTypeInsn(CHECKCAST, "[Z");
				// Slot 1 is free because the method has no parameters. Holding the array there
				// lets the code push outer array, index and value in the order AASTORE needs.
				mv.visitVarInsn(ASTORE, 1);  // local var 1: boolean[] arr = coverage_array

				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__coverage_array", "[[Z");
				mv.visitInsn(ICONST_0); // __coverage_array[0] = arr;
				mv.visitVarInsn(ALOAD, 1);
				mv.visitInsn(AASTORE);
				
				mv.visitFieldInsn(GETSTATIC, "java/util/EmptyStackException", "__sequenceNumber", "I");
				// Slot 1 is reused for the int stamp once the array is stored. The verifier allows
				// a local to change type between stores.
				mv.visitVarInsn(ISTORE, 1);
				
				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__sequence", "[I");
				mv.visitInsn(ICONST_0);
				mv.visitVarInsn(ILOAD, 1);
				mv.visitInsn(IASTORE);

				// The return value is reread from __coverage_array[0], because the local now holds
				// the int stamp.
				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__coverage_array", "[[Z");
				mv.visitInsn(ICONST_0);
				mv.visitInsn(AALOAD);
				mv.visitInsn(ARETURN);

				mv.visitMaxs(3, 3);
				mv.visitEnd();
			}

		} else {
			// Add '__get_cov_array' method from standard byte code
			RuntimeLogger.debug("Adding method __get_cov_array");
			mv = this.cv.visitMethod(
					ACC_PRIVATE + ACC_STATIC + ACC_SYNTHETIC,
					"__get_cov_array",
	                "()[Z",
					null,
					null);
			{
				mv.visitCode();
				// Non-runtime branch: the same slot-0 cache, but the array comes from
				// CoverageStorage.getCoverageArrayImpl(classNumber, maxLine), for example (7,
				// 120), checked against CoverageStorage's __sequenceNumber.
				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__sequence", "[I"); 
				mv.visitInsn(ICONST_0);
				mv.visitInsn(IALOAD);
				mv.visitFieldInsn(GETSTATIC, "zenvador/com/ellelia/jtest/runtime/CoverageStorage", "__sequenceNumber", "I");
		        Label l1 = new Label();
				mv.visitJumpInsn(IF_ICMPNE, l1);
				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__coverage_array", "[[Z");
		        mv.visitInsn(ICONST_0);
		        mv.visitInsn(AALOAD);
				mv.visitInsn(ARETURN);
				mv.visitLabel(l1);
		        mv.visitFrame(Opcodes.F_NEW, 0, new Object[0], 0, new Object[0]); // need stack map frame because we jump to this instruction
		        
				mv.visitTypeInsn(NEW, "java/lang/Integer");
				mv.visitInsn(DUP);
				AsmUtil.push(mv, _classNumber);  
				mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Integer", "<init>", "(I)V", false);  // 1st arg: initialize new Integer with class number
				AsmUtil.push(mv, _maxLineNumber);
				mv.visitMethodInsn(INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);	
				mv.visitMethodInsn(INVOKESTATIC, "zenvador/com/ellelia/jtest/runtime/CoverageStorage", "getCoverageArrayImpl", 
						"(Ljava/lang/Integer;Ljava/lang/Integer;)[Z", false);
				mv.visitVarInsn(ASTORE, 1);  // local var 1: boolean[] arr = coverage_array

				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__coverage_array", "[[Z");
				mv.visitInsn(ICONST_0); // __coverage_array[0] = arr;
				mv.visitVarInsn(ALOAD, 1);
				mv.visitInsn(AASTORE);
				
				// The stamp is read after the fetch, so __sequence[0] gets the value current at
				// that point.
				mv.visitFieldInsn(GETSTATIC, "zenvador/com/ellelia/jtest/runtime/CoverageStorage", "__sequenceNumber", "I");
				mv.visitVarInsn(ISTORE, 1);
				
				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__sequence", "[I");
				mv.visitInsn(ICONST_0);
				mv.visitVarInsn(ILOAD, 1);
				mv.visitInsn(IASTORE);

				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__coverage_array", "[[Z");
				mv.visitInsn(ICONST_0);
				mv.visitInsn(AALOAD);
				mv.visitInsn(ARETURN);

				mv.visitMaxs(0, 0);
				mv.visitEnd();
			}
		}
	}


	/** 
	 * Add four public static final synthetic fields: 
	 * __max_lines, __class_id, __sequence (int[]) and __coverage_array (boolean[][])
	 */
	@Override
	protected void addClassFields() {
		// All four fields use public static final because interface fields require it. __sequence
		// and __coverage_array get no constant; the added <clinit> assigns them.
		FieldVisitor fv;
		RuntimeLogger.debug("Adding field: __max_lines");
		fv = this.cv.visitField(ACC_PUBLIC + ACC_STATIC + ACC_FINAL + ACC_SYNTHETIC, "__max_lines", "I", null, _maxLineNumber);
		fv.visitEnd();
		
		RuntimeLogger.debug("Adding field: __class_id");
		fv = this.cv.visitField(ACC_PUBLIC + ACC_STATIC + ACC_FINAL + ACC_SYNTHETIC, "__class_id", "I", null, _classNumber);
		fv.visitEnd();

		RuntimeLogger.debug("Adding field: __sequence");
		fv = this.cv.visitField(ACC_PUBLIC + ACC_STATIC + ACC_FINAL + ACC_SYNTHETIC, "__sequence", "[I", null, null);
		fv.visitEnd();

		RuntimeLogger.debug("Adding field: __coverage_array");
		fv = this.cv.visitField(ACC_PUBLIC + ACC_STATIC + ACC_FINAL + ACC_SYNTHETIC, "__coverage_array", "[[Z", null, null);
		fv.visitEnd();
	}


	
	/**
	 * 	static {
			__sequence=new int[1];
			__coverage_array=new boolean[1][];
		}
	 */ 
	private void addClinitMethod()
	{
		// Allocates __sequence as new int[1], whose slot 0 starts at 0, and __coverage_array as
		// boolean[1][], whose slot 0 starts null. PUTSTATIC to these final fields is allowed
		// because this is the class initializer.
		MethodVisitor mv = this.cv.visitMethod(ACC_STATIC + ACC_SYNTHETIC, "<clinit>", "()V", null, null);
		mv.visitCode();
		mv.visitInsn(ICONST_1);
		mv.visitIntInsn(NEWARRAY, T_INT);
		mv.visitFieldInsn(PUTSTATIC, _sInternalClassname, "__sequence", "[I");
		mv.visitInsn(ICONST_1);
		mv.visitTypeInsn(ANEWARRAY, "[Z");
		mv.visitFieldInsn(PUTSTATIC, _sInternalClassname, "__coverage_array", "[[Z");
		mv.visitInsn(RETURN);
		// Max stack is 1: ICONST_1 is replaced by the new array, which is stored before the next
		// value is pushed. There are no locals, since the method is static without parameters.
		mv.visitMaxs(1, 0); // call visitMax() because mv.visitCode() was called
		mv.visitEnd();
	}

}
