/*
 * Instruments an interface for line coverage by adding static holder fields, a private static
 * __get_cov_array accessor and, when the interface has none, a static initializer. visitMethod is
 * called for each method before visitEnd. It wraps each method's output in an
 * InterfaceMethodProcessor and notes whether a <clinit> was seen. visitEnd then emits the fields
 * and the accessor, plus a generated <clinit> only if none was seen. The generated code keeps its
 * shared state in one-element arrays: __sequence[0] holds the session number that the cached array
 * belongs to, and __coverage_array[0] holds that array.
 */
package com.ellelia.jtest.instrumentation.core.processors.line.single;

import static org.objectweb.asm.Opcodes.*;

import com.ellelia.jtest.instrumentation.core.processors.common.EmptyMV;
import com.ellelia.jtest.instrumentation.core.processors.line.AbstractClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.processors.line.AbstractMethodProcessor;
import com.ellelia.jtest.instrumentation.core.processors.line.AsmUtil;
import com.ellelia.jtest.instrumentation.core.processors.line.InstructionsCollector;
import com.ellelia.jtest.instrumentation.core.processors.line.InterfaceMethodProcessor;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.util.CheckMethodAdapter;

public class SingleSessionInterfaceInstrumentator extends AbstractClassInstrumentator

 {
	/**
	 * Set in visitMethod and read in visitEnd; ASM reports every method before visitEnd, so the
	 * flag is settled by the time addClinitMethod is considered.
	 */
	private boolean _bHasClinitMethod=false;

	public SingleSessionInterfaceInstrumentator(ClassVisitor cv,
			String sInternalClassname, int classNumber, int maxLineNumber,
			boolean bRuntimeCoverageHandler) {
		super(cv, sInternalClassname, classNumber, maxLineNumber, bRuntimeCoverageHandler);
	}
	
	public void visitEnd() {
		addClassFields();
		addInitMethod();
		if (!_bHasClinitMethod){
			// Skipped when the interface has its own <clinit>, since a class may not hold two
			// methods with the same name and descriptor.
			addClinitMethod();
		}
         super.visitEnd();
	   }	
	 /**
	  * Builds a chain for each method: the processor receives the original events and is handed
	  * the CheckMethodAdapter as its output, and the adapter passes the checked calls on to the
	  * next class visitor's method visitor. The collector's delegate is an EmptyMV, so nothing it
	  * forwards reaches the class output. Every method name, <clinit> included, is checked so
	  * visitEnd knows whether to generate one.
	  */
	 public MethodVisitor visitMethod(final int access, final String name,
	            final String desc, final String signature,
	            final String[] exceptions) {
			MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		    CheckMethodAdapter adapter = new CheckMethodAdapter(mv);
		    // CheckMethodAdapter judges which instructions and constants are valid against this
		    // class file version.
		    adapter.version = _javaVersion;
			InstructionsCollector collector = new InstructionsCollector(Opcodes.ASM7, new EmptyMV(Opcodes.ASM7));
			AbstractMethodProcessor methodProcessor = new InterfaceMethodProcessor(
	                Opcodes.ASM7,
	                access, 
	                name,
	                desc,
	                signature,
	                exceptions,
	                collector,
	                adapter,
	                _sInternalClassname
	                );		
			checkIfInstrumentedInterfaceHasClinitMethod(name);
	        return methodProcessor;
	    }
	
	
	// Generates __get_cov_array, which returns the cached coverage array and
	// fetches a fresh one whenever the session sequence number has changed.
	@Override
	protected void addInitMethod() {
		// Two variants of the same caching logic. With a runtime coverage handler the fresh array
		// comes from a handler object; otherwise it comes from the static
		// CoverageStorage.getCoverageArrayImpl(classNumber, maxLineNumber).
		if(_bRuntimeCoverageHandler){
			
			
			RuntimeLogger.debug("Adding method (runtime) __get_cov_array");
			MethodVisitor m = cv.visitMethod(ACC_PRIVATE + ACC_SYNTHETIC
					+ ACC_STATIC, "__get_cov_array", "()[Z", null, null);
			m.visitCode();
			{
				// Fast path: compares the cached __sequence[0] with the current global
				// __sequenceNumber and, if they are equal, returns __coverage_array[0] unchanged.
				// Example: with __sequence[0] = 3 and a global number of 3, no fetch happens; once
				// the global number becomes 4, the next call fetches a new array and records 4.
				m.visitFieldInsn(GETSTATIC, _sInternalClassname, "__sequence",
						"[I");
				m.visitInsn(ICONST_0);
				m.visitInsn(IALOAD);
				m.visitFieldInsn(GETSTATIC, "java/util/EmptyStackException",
						"__sequenceNumber", "I");
				Label l0 = new Label();
				m.visitJumpInsn(IF_ICMPNE, l0);
				m.visitFieldInsn(GETSTATIC, _sInternalClassname,
						"__coverage_array", "[[Z");
				m.visitInsn(ICONST_0);
				m.visitInsn(AALOAD);
				m.visitInsn(ARETURN);
				m.visitLabel(l0);
				// An empty frame fits here because the method is static with no parameters and
				// IF_ICMPNE has consumed both operands, so nothing is live at l0.
				m.visitFrame(F_NEW, 0, new Object[0], 0, new Object[0]);
				// Slow path: builds Object[]{new Integer(classNumber),
				// Integer.valueOf(maxLineNumber)} and passes it to the handler's equals. The
				// boolean result is dropped. The array is then read at slot 0 and cast to
				// boolean[], so the handler must have replaced the Integer in slot 0 with the
				// coverage array, or CHECKCAST throws ClassCastException.
				m.visitFieldInsn(GETSTATIC,
						"java/util/UnknownFormatFlagsException",
						"__coverage_handler", "Ljava/lang/Object;");
				m.visitInsn(ICONST_2);
				m.visitTypeInsn(ANEWARRAY, "java/lang/Object");
				m.visitInsn(DUP);
				m.visitInsn(ICONST_0);
				m.visitTypeInsn(NEW, "java/lang/Integer");
				m.visitInsn(DUP);
				AsmUtil.push(m, _classNumber);
				m.visitMethodInsn(INVOKESPECIAL, "java/lang/Integer", "<init>",
						"(I)V", false);
				m.visitInsn(AASTORE);
				m.visitInsn(DUP);
				m.visitInsn(ICONST_1);
				AsmUtil.push(m, _maxLineNumber);
				m.visitMethodInsn(INVOKESTATIC, "java/lang/Integer", "valueOf",
						"(I)Ljava/lang/Integer;", false);
				m.visitInsn(AASTORE);
				// Stack goes from handler, array to array, handler, array, so a reference to the
				// argument array survives the equals call.
				m.visitInsn(DUP_X1);
				m.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Object", "equals",
						"(Ljava/lang/Object;)Z", false);
				m.visitInsn(POP);
				m.visitInsn(ICONST_0);
				m.visitInsn(AALOAD);
				m.visitTypeInsn(CHECKCAST, "[Z");
				// Local 1 first holds the fetched array and is then reused for the int sequence
				// number; each use ends before the next begins.
				m.visitVarInsn(ASTORE, 1);
				m.visitFieldInsn(GETSTATIC, _sInternalClassname,
						"__coverage_array", "[[Z");
				m.visitInsn(ICONST_0);
				m.visitVarInsn(ALOAD, 1);
				m.visitInsn(AASTORE);
				// The global number is read again after the fetch, so __sequence[0] records the
				// value current when the array was stored, not the one compared above.
				m.visitFieldInsn(GETSTATIC, "java/util/EmptyStackException",
						"__sequenceNumber", "I");
				m.visitVarInsn(ISTORE, 1);
				m.visitFieldInsn(GETSTATIC, _sInternalClassname, "__sequence",
						"[I");
				m.visitInsn(ICONST_0);
				m.visitVarInsn(ILOAD, 1);
				m.visitInsn(IASTORE);
				m.visitFieldInsn(GETSTATIC, _sInternalClassname,
						"__coverage_array", "[[Z");
				m.visitInsn(ICONST_0);
				m.visitInsn(AALOAD);
				m.visitInsn(ARETURN);
				m.visitMaxs(3, 3);
				m.visitEnd();
			}
		}
		else
		{
			RuntimeLogger.debug("Adding method __get_cov_array");
			MethodVisitor m = cv.visitMethod(ACC_PRIVATE + ACC_SYNTHETIC
					+ ACC_STATIC, "__get_cov_array", "()[Z", null, null);
			m.visitCode();
			m.visitFieldInsn(GETSTATIC, _sInternalClassname, "__sequence",
					"[I");
			m.visitInsn(ICONST_0);
			m.visitInsn(IALOAD);
			m.visitFieldInsn(GETSTATIC, "zenvador/com/ellelia/jtest/runtime/CoverageStorage",
					"__sequenceNumber", "I");
			Label l1 = new Label();
			m.visitJumpInsn(IF_ICMPNE, l1);
			m.visitFieldInsn(GETSTATIC, _sInternalClassname, "__coverage_array",
					"[[Z");
			m.visitInsn(ICONST_0);
			m.visitInsn(AALOAD);
			m.visitInsn(ARETURN);
			m.visitLabel(l1);
			m.visitFrame(Opcodes.F_NEW, 0, new Object[0], 0, new Object[0]);
			// Same fetch without a handler: new Integer(classNumber) and
			// Integer.valueOf(maxLineNumber) are passed to getCoverageArrayImpl, and its boolean[]
			// result is cached in __coverage_array[0].
			m.visitTypeInsn(Opcodes.NEW, "java/lang/Integer");
			m.visitInsn(Opcodes.DUP);
			AsmUtil.push(m, _classNumber);
			m.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Integer",
					"<init>", "(I)V", false);
			AsmUtil.push(m, _maxLineNumber);

			m.visitMethodInsn(Opcodes.INVOKESTATIC,
					"java/lang/Integer",
					"valueOf",
					"(I)Ljava/lang/Integer;",
					false);

			m.visitMethodInsn(
					Opcodes.INVOKESTATIC,
					"zenvador/com/ellelia/jtest/runtime/CoverageStorage",
					"getCoverageArrayImpl",
					"(Ljava/lang/Integer;Ljava/lang/Integer;)[Z", false);
			m.visitVarInsn(Opcodes.ASTORE, 1);
			m.visitFieldInsn(Opcodes.GETSTATIC, _sInternalClassname,
					"__coverage_array", "[[Z");
			m.visitInsn(Opcodes.ICONST_0);
			m.visitVarInsn(Opcodes.ALOAD, 1);
			m.visitInsn(Opcodes.AASTORE);
			// As in the handler variant, the number is re-read after the fetch before being
			// recorded in __sequence[0].
			m.visitFieldInsn(Opcodes.GETSTATIC, "zenvador/com/ellelia/jtest/runtime/CoverageStorage",
					"__sequenceNumber", "I");
			m.visitVarInsn(Opcodes.ISTORE, 1);
			m.visitFieldInsn(Opcodes.GETSTATIC, _sInternalClassname,
					"__sequence", "[I");
			m.visitInsn(Opcodes.ICONST_0);
			m.visitVarInsn(Opcodes.ILOAD, 1);
			m.visitInsn(Opcodes.IASTORE);
			m.visitFieldInsn(Opcodes.GETSTATIC, _sInternalClassname,
					"__coverage_array", "[[Z");
			m.visitInsn(Opcodes.ICONST_0);
			m.visitInsn(Opcodes.AALOAD);
			m.visitInsn(Opcodes.ARETURN);
			m.visitMaxs(0, 0);
			m.visitEnd();
		}	
		
	}

	
    /**
     * __max_lines and __class_id carry their values as constant attributes, so they need no
     * initializer code. __sequence and __coverage_array have no constant and are assigned in
     * <clinit>. All four are final, as interface fields must be, so the changing state lives in
     * the contents of one-element arrays rather than in the fields themselves.
     */
    @Override
	protected void addClassFields() {
    	RuntimeLogger.debug("Adding field: __max_lines");
		{
			FieldVisitor fieldVisitor = cv.visitField(ACC_PUBLIC
					+ ACC_SYNTHETIC + ACC_FINAL + ACC_STATIC, "__max_lines",
					"I", null, _maxLineNumber);
			fieldVisitor.visitEnd();
		}
		RuntimeLogger.debug("Adding field: __class_id");
		{
			FieldVisitor fv = cv.visitField(ACC_PUBLIC + ACC_SYNTHETIC
					+ ACC_FINAL + ACC_STATIC, "__class_id", "I", null, _classNumber);
			fv.visitEnd();
		}
		RuntimeLogger.debug("Adding field: __sequence");
		{
			FieldVisitor fv = cv.visitField(ACC_PUBLIC + ACC_SYNTHETIC
					+ ACC_FINAL + ACC_STATIC, "__sequence", "[I", null, null);
			fv.visitEnd();
		}
		RuntimeLogger.debug("Adding field: __coverage_array");
		{
			FieldVisitor fv = cv.visitField(ACC_PUBLIC + ACC_SYNTHETIC
					+ ACC_FINAL + ACC_STATIC, "__coverage_array", "[[Z", null,
					null);
			fv.visitEnd();
		}
	}
    // Initializes the coverage holders when the interface has no static initializer of its own.
    private void addClinitMethod() 
    {
    	// Creates new int[1] for __sequence and new boolean[1][] for __coverage_array, so the
    	// accessor starts with sequence 0 and a null cached array; the first call fetches only
    	// when the global number is not 0.
    	MethodVisitor m = cv.visitMethod(ACC_SYNTHETIC + ACC_STATIC, "<clinit>", "()V", null, null);
    	m.visitCode();
    	m.visitInsn(Opcodes.ICONST_1);
    	m.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_INT);
    	m.visitFieldInsn(Opcodes.PUTSTATIC, _sInternalClassname, "__sequence", "[I");
    	m.visitInsn(Opcodes.ICONST_1);
    	m.visitTypeInsn(Opcodes.ANEWARRAY, "[Z");
    	m.visitFieldInsn(Opcodes.PUTSTATIC,_sInternalClassname, "__coverage_array", "[[Z");
    	m.visitInsn(Opcodes.RETURN);
    	// One stack slot suffices because each array is created and stored before the next one is
    	// pushed; the static method uses no locals.
    	m.visitMaxs(1, 0);
    	m.visitEnd();
    }
    
    private void checkIfInstrumentedInterfaceHasClinitMethod(String sMethodName){
    	// The JVM reserves the name <clinit> for the static initializer, so the name alone
    	// identifies it.
    	if ("<clinit>".equals(sMethodName))
    	{
    		_bHasClinitMethod=true;
    	}
				
	
    }
    
}
