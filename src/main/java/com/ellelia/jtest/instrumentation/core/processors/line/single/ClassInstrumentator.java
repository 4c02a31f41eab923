/*
 * Rewrites a class while ASM streams it through: every method is routed through a MethodProcessor
 * that reserves a local slot for a boolean coverage array, and at the end of the class four static
 * synthetic fields and a private accessor __get_cov_array are appended. The accessor caches the
 * array in __coverage_array and refetches it only when the class's __sequence differs from a
 * global sequence number. It fetches the array either by a static call to the coverage storage or,
 * when the runtime handler is selected, through an Object held in a static field of another class.
 * visit must run before visitMethod, because each method's checker takes the class version
 * recorded there.
 */
package com.ellelia.jtest.instrumentation.core.processors.line.single;

import com.ellelia.jtest.instrumentation.core.api.IProcessor;
import com.ellelia.jtest.instrumentation.core.processors.common.EmptyMV;
import com.ellelia.jtest.instrumentation.core.processors.line.AsmUtil;
import com.ellelia.jtest.instrumentation.core.processors.line.InstructionsCollector;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.util.CheckMethodAdapter;

/**
 * Instruments class. Adds static coverage fields, the
 * <code>__get_cov_array</code> method and the <code>__max_lines</code> field to a
 * class.<br>
 * For each method, instructions are collected and then
 * {@link MethodInstrumentator} marks executed lines in the
 * <code>__cov_array</code> variable.<br>
 * <br>
 * <code>
 * __cov_array = __get_cov_array(); <br>
 * __cov_array[5] = true;<br>
 * __cov_array[7] = true;<br>
 * </code><br>
 */

public class ClassInstrumentator extends ClassVisitor
{
    /**
     * API level for this visitor and for the collector and processor created per method.
     */
    private static final int API = Opcodes.ASM7;

    /**
     * Pushed as a literal into the generated accessor as the first argument for the storage or
     * handler, and stored in __class_id.
     */
    protected final int _classNumber;

    protected final int _maxLineNumber;

    /**
     * Slash-separated owner name used by every instruction that reads or writes the added members.
     */
    protected final String _sInternalClassname ;

    /**
     * Stays -1 until visit runs; copied into each method's CheckMethodAdapter.
     */
    private int _javaVersion = -1;
    
    /**
     * Chooses which of the two accessor bodies addInitMethod generates.
     */
    private boolean _bRuntimeCoverageHandler = false;

    public ClassInstrumentator( ClassVisitor cv, String sInternalClassname, int classNumber,
            int maxLineNumber, boolean bRuntimeCoverageHandler ) {
        super( API, cv );
        _sInternalClassname = sInternalClassname;
        _classNumber = classNumber;
        _maxLineNumber = maxLineNumber;
        _bRuntimeCoverageHandler = bRuntimeCoverageHandler;
    }

    @Override
    public void visit( int version, int access, String name, String signature, String superName,
            String[] interfaces ){
        // Recorded so that visitMethod can hand the class version to the instruction checker.
        _javaVersion = version;
        super.visit( version, access, name, signature, superName, interfaces );
    }

    @Override
    public void visitEnd() {
        // Added once, just before the class ends, so each class gets a single copy of the fields
        // and of the accessor that every rewritten method calls at its start.
        addClassFields();
        addInitMethod();
        super.visitEnd();
    }

    @Override
    public MethodVisitor visitMethod( int access, String name, String desc, String signature,
            String[] exceptions ) {
        MethodVisitor mv;
        // The downstream method visitor is wrapped in a CheckMethodAdapter; it receives
        // instructions only when MethodProcessor replays the buffered method at its own visitEnd.
        mv = super.visitMethod( access, name, desc, signature, exceptions );
        CheckMethodAdapter adapter = new CheckMethodAdapter( mv );
        adapter.version = _javaVersion;

        RuntimeLogger.debug( "Visiting method: " + name ); //$NON-NLS-1$

        // The collector forwards into EmptyMV, so its pass emits nothing and only gathers the
        // per-method data later given to MethodInstrumentator.
        InstructionsCollector collector = new InstructionsCollector( API, new EmptyMV( API ) );
        MethodProcessor methodProcessor = new MethodProcessor( API, access, name, desc,
                signature, exceptions, collector, adapter, _sInternalClassname );

        // Returning the processor rather than mv makes the original body go into the MethodNode
        // buffer first.
        return methodProcessor;
    }

    protected void addInitMethod() {

        if( _bRuntimeCoverageHandler ) {

            RuntimeLogger.debug( "Adding method (runtime) __get_cov_array" );

            //private static synthetic boolean[] __get_cov_array(){
            MethodVisitor mv = cv.visitMethod( Opcodes.ACC_SYNTHETIC | Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE, 
                                               "__get_cov_array", // name 
                                               "()[Z", // desc 
                                               null, 
                                               null );
            mv.visitCode();

            //if ( __sequence == java.util.EmptyStackException.__sequenceNumber ){
            mv.visitFieldInsn( Opcodes.GETSTATIC, _sInternalClassname, "__sequence", "I" );
            // Equal sequence numbers mean __coverage_array is still current and is returned at
            // once without calling out.
            mv.visitFieldInsn( Opcodes.GETSTATIC, "java/util/EmptyStackException", "__sequenceNumber", "I" );

            Label l0 = new Label();

            mv.visitJumpInsn( Opcodes.IF_ICMPNE, l0 );

            //return __coverage_array;
            mv.visitFieldInsn( Opcodes.GETSTATIC, _sInternalClassname, "__coverage_array", "[Z" );
            mv.visitInsn( Opcodes.ARETURN );

            //}
            mv.visitLabel( l0 );
            // Full frame with no locals and an empty stack at the branch target, matching a static
            // method with no parameters at this point.
            mv.visitFrame( Opcodes.F_NEW, 0, new Object[0], 0, new Object[0] );

            // the coverage handler receives { classId, maxLines } through equals();
            // the coverage array is then read from index 0 of that argument array
            mv.visitFieldInsn( Opcodes.GETSTATIC, "java/util/UnknownFormatFlagsException", "__coverage_handler", "Ljava/lang/Object;" );
            mv.visitInsn( Opcodes.ICONST_2 );
            mv.visitTypeInsn( Opcodes.ANEWARRAY, "java/lang/Object" );
            mv.visitInsn( Opcodes.DUP );
            mv.visitInsn( Opcodes.ICONST_0 );
            mv.visitTypeInsn( Opcodes.NEW, "java/lang/Integer" );
            mv.visitInsn( Opcodes.DUP );
            AsmUtil.push( mv, _classNumber );
            mv.visitMethodInsn( Opcodes.INVOKESPECIAL, "java/lang/Integer", "<init>", "(I)V", false );
            mv.visitInsn( Opcodes.AASTORE );
            mv.visitInsn( Opcodes.DUP );
            mv.visitInsn( Opcodes.ICONST_1 );
            AsmUtil.push( mv, _maxLineNumber );
            mv.visitMethodInsn( Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false );
            mv.visitInsn( Opcodes.AASTORE );
            // Stack is handler, array; DUP_X1 makes it array, handler, array, so once equals
            // consumes the last two and its boolean is popped, the array remains to be read back.
            mv.visitInsn( Opcodes.DUP_X1 );
            mv.visitMethodInsn( Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false );
            mv.visitInsn( Opcodes.POP );
            mv.visitInsn( Opcodes.ICONST_0 );
            // Element 0 went in as the class number; the handler must have replaced it with a
            // boolean array during equals, or the CHECKCAST throws ClassCastException.
            mv.visitInsn( Opcodes.AALOAD );
            mv.visitTypeInsn( Opcodes.CHECKCAST, "[Z" );

            //__coverage_array = ( boolean[] ) args[ 0 ];
            mv.visitInsn( Opcodes.DUP );
            // DUP keeps one reference for the return after this copy is stored in the field.
            mv.visitFieldInsn( Opcodes.PUTSTATIC, _sInternalClassname, "__coverage_array", "[Z" );

            // The sequence is recorded only after the array is stored, so later calls take the
            // fast path until the global number changes.
            mv.visitFieldInsn( Opcodes.GETSTATIC, "java/util/EmptyStackException", "__sequenceNumber", "I" );
            mv.visitFieldInsn( Opcodes.PUTSTATIC, _sInternalClassname, "__sequence", "I" );
            mv.visitInsn( Opcodes.ARETURN );
            mv.visitMaxs( 3, 3 );
            mv.visitEnd();
        }
        else {
            RuntimeLogger.debug( "Adding method __get_cov_array" );

            //private static synthetic boolean[] __get_cov_array(){
            MethodVisitor mv = cv.visitMethod( Opcodes.ACC_SYNTHETIC | Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE,
                                               "__get_cov_array", // name
                                               "()[Z", // desc
                                               null,
                                               null );
            mv.visitCode();

            //if (__sequence == CoverageStorage.__sequenceNumber ) {
            mv.visitFieldInsn( Opcodes.GETSTATIC, _sInternalClassname, "__sequence", "I" );
            // Same caching test, compared against the sequence field of the coverage storage
            // class.
            mv.visitFieldInsn( Opcodes.GETSTATIC, IProcessor.STORAGE_CLASS_NAME, "__sequenceNumber", "I" );

            Label l0 = new Label();

            mv.visitJumpInsn( Opcodes.IF_ICMPNE, l0 );

            //return __coverage_array;
            mv.visitFieldInsn( Opcodes.GETSTATIC, _sInternalClassname, "__coverage_array", "[Z" );
            mv.visitInsn( Opcodes.ARETURN );

            //}
            mv.visitLabel( l0 );
            mv.visitFrame( Opcodes.F_NEW, 0, new Object[0], 0, new Object[0] );

            //__coverage_array = CoverageStorage.getCoverageArrayImpl(__class_id, __max_lines);
            mv.visitTypeInsn( Opcodes.NEW, "java/lang/Integer" );
            mv.visitInsn( Opcodes.DUP );
            AsmUtil.push( mv, _classNumber );
            mv.visitMethodInsn( Opcodes.INVOKESPECIAL, "java/lang/Integer", "<init>", "(I)V", false );

            AsmUtil.push( mv, _maxLineNumber );
            mv.visitMethodInsn( Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false );

            mv.visitMethodInsn( Opcodes.INVOKESTATIC, IProcessor.STORAGE_CLASS_NAME,
                                IProcessor.STORAGE_METHOD_NAME, IProcessor.STORAGE_METHOD_DESC, false );

            // The boolean array returned by the storage is duplicated so it can be both cached and
            // returned.
            mv.visitInsn( Opcodes.DUP );
            mv.visitFieldInsn( Opcodes.PUTSTATIC, _sInternalClassname, "__coverage_array", "[Z" );

            mv.visitFieldInsn( Opcodes.GETSTATIC, IProcessor.STORAGE_CLASS_NAME, "__sequenceNumber", "I" );
            mv.visitFieldInsn( Opcodes.PUTSTATIC, _sInternalClassname, "__sequence", "I" );
            mv.visitInsn( Opcodes.ARETURN );
            mv.visitMaxs( 0, 0 );
            mv.visitEnd();
        }
    }

    /**
     * __max_lines and __class_id are final with constant values, while __sequence and
     * __coverage_array are rewritten by the accessor on each refetch.
     */
    protected void addClassFields() {

        RuntimeLogger.debug( "Adding field: __max_lines" );

        // The accessor pushes these two values as literals instead of reading the fields, so the
        // fields only record them in the class file.
        FieldVisitor ffv = cv.visitField( Opcodes.ACC_SYNTHETIC | Opcodes.ACC_FINAL | Opcodes.ACC_STATIC
                | Opcodes.ACC_PRIVATE, "__max_lines", "I", null, _maxLineNumber );
        ffv.visitEnd();

        RuntimeLogger.debug( "Adding field: __class_id" );

        ffv = cv.visitField( Opcodes.ACC_SYNTHETIC | Opcodes.ACC_FINAL | Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE,
                "__class_id", "I", null, _classNumber );
        ffv.visitEnd();

        RuntimeLogger.debug( "Adding field: __sequence" );

        ffv = cv.visitField( Opcodes.ACC_SYNTHETIC | Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE, "__sequence", "I", null, 0 );
        ffv.visitEnd();

        RuntimeLogger.debug( "Adding field: __coverage_array" );

        // No initial value, so the array field holds null until the accessor first stores an
        // array.
        ffv = cv.visitField( Opcodes.ACC_SYNTHETIC | Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE,
                "__coverage_array", "[Z", null, null );
        ffv.visitEnd();
    }
}
