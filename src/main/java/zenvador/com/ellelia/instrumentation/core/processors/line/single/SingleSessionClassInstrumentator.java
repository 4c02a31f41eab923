/*
 * Rewrites a class for single-session line coverage. Methods go through ClassMethodProcessor onto
 * a checking adapter, and at the end of the class four static synthetic fields and a private
 * static __get_cov_array() are appended. The generated method caches a boolean[] in
 * __coverage_array and stamps it with __sequence. While the global __sequenceNumber still matches
 * the stamp, it returns the cache. Otherwise it fetches a fresh array, through the
 * __coverage_handler equals() protocol or directly from CoverageStorage.getCoverageArrayImpl,
 * depending on _bRuntimeCoverageHandler. The generated code reads these fields by name on
 * _sInternalClassname, so addClassFields and addInitMethod must agree on names and descriptors.
 */
package zenvador.com.parasoft.instrumentation.core.processors.line.single;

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
import zenvador.org.objectweb.asm.Label;
import zenvador.org.objectweb.asm.MethodVisitor;
import zenvador.org.objectweb.asm.Opcodes;
import zenvador.org.objectweb.asm.util.CheckMethodAdapter;

/**
 * single-session line coverage
 *
 */
public class SingleSessionClassInstrumentator extends AbstractClassInstrumentator {


	/**
	 * Unlike the multi-session instrumentator, the caller chooses the handler flag, which selects
	 * between the two __get_cov_array bodies.
	 */
	public SingleSessionClassInstrumentator(ClassVisitor cv, String sInternalClassname, int classNumber, int maxLineNumber, boolean bRuntimeCoverageHandler) {
		super(cv, sInternalClassname, classNumber, maxLineNumber, bRuntimeCoverageHandler);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature,
			String[] exceptions) {
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		CheckMethodAdapter ca = new CheckMethodAdapter(mv);
		ca.version = _javaVersion;
		RuntimeLogger.debug("Visiting method: " + name);
		
		InstructionsCollector ins = new InstructionsCollector(Opcodes.ASM9, new EmptyMV(Opcodes.ASM9));
		AbstractMethodProcessor mtdProc = new ClassMethodProcessor(Opcodes.ASM9, access, name, desc, signature, exceptions, ins, ca, _sInternalClassname);

		return mtdProc;
	}
	
	@Override
	public void visitEnd() {
		// Both calls must precede super.visitEnd(). Field references in the generated method are
		// symbolic, so emitting the method before the fields would also resolve.
		addClassFields();
		addInitMethod();
		super.visitEnd();
	}

	/**
	 * Add a static '__get_cov_array' method which returns the cached coverage array while
	 * __sequence matches the current sequence number, and otherwise fetches a new array
	 * and caches it together with the sequence number.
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
				// Fast path: with __sequence 4 and __sequenceNumber 4, the cached array is
				// returned. Once __sequenceNumber becomes 5, control falls through to fetch again.
				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__sequence", "I"); 
				mv.visitFieldInsn(GETSTATIC, "java/util/EmptyStackException", "__sequenceNumber", "I");
		        Label l2 = new Label();
				mv.visitJumpInsn(IF_ICMPNE, l2);
				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__coverage_array", "[Z");
				mv.visitInsn(ARETURN);
				mv.visitLabel(l2);
		        // Locals are empty because the method is static with no parameters. The stack is
		        // empty because IF_ICMPNE popped both ints.
		        mv.visitFrame(Opcodes.F_NEW, 0, new Object[0], 0, new Object[0]); // need stack map frame because we jump to this instruction
		        
				mv.visitFieldInsn(GETSTATIC, "java/util/UnknownFormatFlagsException", "__coverage_handler", "Ljava/lang/Object;");
				mv.visitInsn(ICONST_2);
				mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
				mv.visitInsn(DUP);
				mv.visitInsn(ICONST_0);
				// The class number is boxed with new Integer rather than Integer.valueOf, so slot
				// 0 gets a fresh Integer object on every fetch.
				mv.visitTypeInsn(NEW, "java/lang/Integer");
				mv.visitInsn(DUP);
				AsmUtil.push(mv, _classNumber);
				mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Integer", "<init>", "(I)V", false);	
				mv.visitInsn(AASTORE);
				mv.visitInsn(DUP);
				mv.visitInsn(ICONST_1);
				AsmUtil.push(mv, _maxLineNumber);
				mv.visitMethodInsn(INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);	
				mv.visitInsn(AASTORE);
				// Same protocol as the multi-session helper: DUP_X1 keeps the Object[] beneath the
				// handler, equals consumes both, and slot 0 must then hold a boolean[] for
				// CHECKCAST to succeed.
				mv.visitInsn(DUP_X1);
				mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false);	
				mv.visitInsn(POP);
				mv.visitInsn(ICONST_0);
				mv.visitInsn(AALOAD);
				mv.visitTypeInsn(CHECKCAST, "[Z");
				// DUP keeps one reference to return while the other is cached in __coverage_array.
				// __sequence is written only after the array is stored.
				mv.visitInsn(DUP);
				mv.visitFieldInsn(PUTSTATIC, _sInternalClassname, "__coverage_array", "[Z");
				// __sequenceNumber is read again after the fetch, so the stored stamp is its value
				// at that moment, not the value compared at the top.
				mv.visitFieldInsn(GETSTATIC, "java/util/EmptyStackException", "__sequenceNumber", "I");
				mv.visitFieldInsn(PUTSTATIC, _sInternalClassname, "__sequence", "I");
				mv.visitInsn(ARETURN);
				mv.visitMaxs(3, 3);
				mv.visitEnd();
			}
		}

		else {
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

				// Non-runtime branch: the same cache check, but the fresh array comes from a
				// direct static call to CoverageStorage.
				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__sequence", "I");
				mv.visitFieldInsn(GETSTATIC, "zenvador/com/ellelia/jtest/runtime/CoverageStorage", "__sequenceNumber", "I");
				Label l2 = new Label();
				mv.visitJumpInsn(IF_ICMPNE, l2);
				mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__coverage_array", "[Z");
				mv.visitInsn(ARETURN);
				mv.visitLabel(l2);
		        mv.visitFrame(Opcodes.F_NEW, 0, new Object[0], 0, new Object[0]); // need stack map frame because we jump to this instruction

		        mv.visitTypeInsn(NEW, "java/lang/Integer");
				mv.visitInsn(DUP);
				AsmUtil.push(mv, _classNumber);
				mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Integer", "<init>", "(I)V", false);  // 1st arg: initialize new Integer with class number
				AsmUtil.push(mv, _maxLineNumber);  // 2nd arg: initialize new Integer with max_lines number
				mv.visitMethodInsn(INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false); 
				// The two Integers are on the stack in parameter order, class number first and max
				// line second, for example (7, 120). The returned boolean[] replaces them.
				mv.visitMethodInsn(INVOKESTATIC, "zenvador/com/ellelia/jtest/runtime/CoverageStorage", "getCoverageArrayImpl", "(Ljava/lang/Integer;Ljava/lang/Integer;)[Z", false);

				mv.visitInsn(DUP);
				mv.visitFieldInsn(PUTSTATIC, _sInternalClassname, "__coverage_array", "[Z");
				mv.visitFieldInsn(GETSTATIC, "zenvador/com/ellelia/jtest/runtime/CoverageStorage", "__sequenceNumber", "I");
				mv.visitFieldInsn(PUTSTATIC, _sInternalClassname, "__sequence", "I");
				mv.visitInsn(ARETURN);
				mv.visitMaxs(0, 0);
				mv.visitEnd();
			}
		}
	}


	
	/**
	 * Add four static synthetic fields: __max_lines, __class_id,
	 * __sequence and __coverage_array
	 */
	@Override
	protected void addClassFields() {
		// __max_lines and __class_id are final with ConstantValue set from the instrumentator's
		// numbers. __sequence starts at 0, and __coverage_array starts null until __get_cov_array
		// assigns it.
		FieldVisitor fv;
		
		RuntimeLogger.debug("Adding field: __max_lines");
		fv = this.cv.visitField(ACC_PRIVATE + ACC_STATIC + ACC_FINAL + ACC_SYNTHETIC, "__max_lines", "I", null, _maxLineNumber);
		fv.visitEnd();

		RuntimeLogger.debug("Adding field: __class_id");
		fv = this.cv.visitField(ACC_PRIVATE + ACC_STATIC + ACC_FINAL + ACC_SYNTHETIC, "__class_id", "I", null, _classNumber);
		fv.visitEnd();

		RuntimeLogger.debug("Adding field: __sequence");
		// Not final, because __get_cov_array assigns it with PUTSTATIC outside a class
		// initializer. The same applies to __coverage_array.
		fv = this.cv.visitField(ACC_PRIVATE + ACC_STATIC + ACC_SYNTHETIC, "__sequence", "I", null, 0);
		fv.visitEnd();

		RuntimeLogger.debug("Adding field: __coverage_array");
		fv = this.cv.visitField(ACC_PRIVATE + ACC_STATIC + ACC_SYNTHETIC, "__coverage_array", "[Z", null, null);
		fv.visitEnd();
	}

}
