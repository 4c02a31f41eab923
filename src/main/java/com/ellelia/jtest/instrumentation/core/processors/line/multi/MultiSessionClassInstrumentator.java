/*
 * Adds to an instrumented class two private static final int fields and a private static
 * __get_cov_array method that asks a shared handler object for the coverage array. The runtime
 * handler flag is always passed to the base class as true. At visitEnd the fields are emitted
 * first, then the method, and then the base class ends the class.
 */
package com.ellelia.jtest.instrumentation.core.processors.line.multi;

import com.ellelia.jtest.instrumentation.core.processors.line.AbstractClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.processors.line.AsmUtil;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class MultiSessionClassInstrumentator extends AbstractClassInstrumentator {

    /**
     * Constructor is using in classes instrumentation.
     */
    public MultiSessionClassInstrumentator(final ClassVisitor cv,
            final String sInternalClassname, final int classNumber, final int maxLineNumber) {
        super(cv, sInternalClassname, classNumber, maxLineNumber, true);
    }

    @Override
    public void visitEnd() {
        // The new members have to be added before super.visitEnd, since a class visitor takes no
        // members after visitEnd.
        addClassFields();

        addInitMethod();

        super.visitEnd();
    }

    @Override
    protected void addInitMethod() {
        RuntimeLogger.debug("Adding method (runtime) __get_cov_array");
        MethodVisitor mv2 = cv.visitMethod(Opcodes.ACC_PRIVATE | Opcodes.ACC_SYNTHETIC
                | Opcodes.ACC_STATIC,
                "__get_cov_array", "()[Z", null, null);
        mv2.visitCode();

        // passes {classId, maxLines} to the handler through equals() and returns element 0 of that array
        mv2.visitFieldInsn(Opcodes.GETSTATIC, "java/util/UnknownFormatFlagsException",
                "__coverage_handler",
                "Ljava/lang/Object;");
        // The stack is now the handler, followed by a two-element Object array that gets
        // Integer(classId) at index 0 and Integer(maxLines) at index 1.
        mv2.visitInsn(Opcodes.ICONST_2);
        mv2.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
        mv2.visitInsn(Opcodes.DUP);
        mv2.visitInsn(Opcodes.ICONST_0);
        AsmUtil.push(mv2, this._classNumber);
        mv2.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf",
                "(I)Ljava/lang/Integer;", false);
        mv2.visitInsn(Opcodes.AASTORE);
        mv2.visitInsn(Opcodes.DUP);
        mv2.visitInsn(Opcodes.ICONST_1);
        AsmUtil.push(mv2, this._maxLineNumber);
        mv2.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf",
                "(I)Ljava/lang/Integer;", false);
        mv2.visitInsn(Opcodes.AASTORE);
        // DUP_X1 turns [handler, array] into [array, handler, array]. equals consumes handler and
        // array, and once its boolean is popped one array reference is left.
        mv2.visitInsn(Opcodes.DUP_X1);
        mv2.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals",
                "(Ljava/lang/Object;)Z", false);
        mv2.visitInsn(Opcodes.POP);
        mv2.visitInsn(Opcodes.ICONST_0);
        // Element 0 is read after equals returns. If it still holds the Integer class id, the
        // CHECKCAST throws ClassCastException, so the handler's equals has to replace it with a
        // boolean array.
        mv2.visitInsn(Opcodes.AALOAD);
        mv2.visitTypeInsn(Opcodes.CHECKCAST, "[Z");
        mv2.visitInsn(Opcodes.ARETURN);
        mv2.visitMaxs(0, 0);
        mv2.visitEnd();
    }

    @Override
    protected void addClassFields() {
        addClassFields(Opcodes.ACC_PRIVATE);
    }

    /**
     * The given access flags are combined with static, final and synthetic.
     */
    protected void addClassFields(int access) {
        RuntimeLogger.debug("Adding field: __max_lines");
        // No constant value is passed, so neither field gets an initial value from the class file.
        cv.visitField(access | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL | Opcodes.ACC_SYNTHETIC, "__max_lines",
                "I", null, null).visitEnd();
        RuntimeLogger.debug("Adding field: __class_id");
        cv.visitField(access | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL | Opcodes.ACC_SYNTHETIC, "__class_id",
                "I", null, null).visitEnd();
    }

}
