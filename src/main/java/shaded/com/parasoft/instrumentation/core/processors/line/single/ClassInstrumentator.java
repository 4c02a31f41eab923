/*
 * Adds line-coverage support to each class that ASM streams through this visitor. Each method is
 * handed to a MethodProcessor, which buffers the method and then replays it with coverage stores
 * added. At the end of the class, four synthetic static fields and a private static
 * __get_cov_array method are appended. Each instrumented method calls __get_cov_array once on
 * entry. That method returns the cached array while the class's __sequence matches a global
 * sequence number; otherwise it fetches a new array by passing the class number and the maximum
 * line number to one of two sources, chosen by the constructor flag.
 */
package shaded.com.parasoft.instrumentation.core.processors.line.single;

import static shaded.org.objectweb.asm.Opcodes.*;

import shaded.com.parasoft.instrumentation.core.processors.common.EmptyMV;
import shaded.com.parasoft.instrumentation.core.processors.line.AsmUtil;
import shaded.com.parasoft.instrumentation.core.processors.line.InstructionsCollector;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;
import shaded.org.objectweb.asm.ClassVisitor;
import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.MethodVisitor;
import shaded.org.objectweb.asm.Opcodes;
import shaded.org.objectweb.asm.util.CheckMethodAdapter;

public class ClassInstrumentator extends ClassVisitor {

  /**
   * All visitors created here use the ASM5 API level, including the per-method collector and
   * processor.
   */
  private static final int API = Opcodes.ASM5;

  /**
   * These values are baked into generated code: the internal name is the owner of the added field
   * and method references, and the two numbers become the constant values of __class_id and
   * __max_lines and are pushed as arguments.
   */
  protected final String _sInternalClassname;
  protected final int _classNumber;
  protected final int _maxLineNumber;

  /**
   * Stays -1 until visit records the class file version; ASM calls visit before any visitMethod,
   * so each CheckMethodAdapter gets the real version.
   */
  private int _javaVersion = -1;

  /**
   * Chooses the array source in addInitMethod: true reads a handler and a sequence number from
   * static fields on java.util classes, false calls CoverageStorage directly.
   */
  private boolean _bRuntimeCoverageHandler = false;

  public ClassInstrumentator(ClassVisitor cv, String sInternalClassname, int classNumber, int maxLineNumber,
                             boolean bRuntimeCoverageHandler) {
    super(API, cv);
    _sInternalClassname = sInternalClassname;
    _classNumber = classNumber;
    _maxLineNumber = maxLineNumber;
    _bRuntimeCoverageHandler = bRuntimeCoverageHandler;
  }

  @Override
  public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
    _javaVersion = version;
    super.visit(version, access, name, signature, superName, interfaces);
  }

  @Override
  public void visitEnd() {
    // Members are appended only after all original members have been visited, and before
    // super.visitEnd closes the class, because the downstream visitor accepts no members after its
    // visitEnd.
    addClassFields();
    addInitMethod();
    super.visitEnd();
  }

  @Override
  public MethodVisitor visitMethod(final int access, final String name,
                                   final String desc, final String signature, final String[] exceptions) {
    MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
    // Wrapping the downstream method visitor checks every replayed instruction against the class
    // file version recorded in visit.
    CheckMethodAdapter adapter = new CheckMethodAdapter(mv);
    adapter.version = _javaVersion;
    RuntimeLogger.debug("Visiting method: " + name);
    // A fresh collector is made per method and backed by a visitor that discards everything; it
    // only gathers line data when MethodProcessor.visitEnd runs the buffered instructions through
    // it.
    final InstructionsCollector collector = new InstructionsCollector(API, new EmptyMV(API));
    MethodProcessor methodProcessor = new MethodProcessor(API, access, name, desc, signature,
                                                          exceptions, collector, adapter, _sInternalClassname);
    // Returning the processor means the method body is buffered, not written, until its visitEnd
    // replays it into the adapter.
    return methodProcessor;
  }

  /**
   * Emits the lazily refreshing __get_cov_array accessor; both branches generate the same caching
   * shape and differ only in where the array and the sequence number come from.
   */
  protected void addInitMethod() {
    if (_bRuntimeCoverageHandler) {
      RuntimeLogger.debug("Adding method (runtime) __get_cov_array");
      MethodVisitor mv
      = cv.visitMethod(Opcodes.ACC_SYNTHETIC | Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC, "__get_cov_array", "()[Z", null,
                       null);
      mv.visitCode();
      // Start
      // if (__sequence == java.util.EmptyStackException.__sequenceNumber)
      //     return __coverage_array;
      mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__sequence", "I");
      mv.visitFieldInsn(GETSTATIC, "java/util/EmptyStackException", "__sequenceNumber", "I");
      Label l1 = new Label();
      // With the two ints on the stack, differing values jump to the refresh code; equal values
      // return the cached array without any call.
      mv.visitJumpInsn(IF_ICMPNE, l1);
      mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__coverage_array", "[Z");
      mv.visitInsn(ARETURN);
      // otherwise
      // Object[] args = { new Integer(__class_id), __max_lines };
      // UUID.__coverage_handler.equals(args);
      // return __coverage_array = (boolean[]) args[0];
      mv.visitLabel(l1);
      // Builds the stack as the handler, then a new two-element Object array whose slot 0 receives
      // the boxed class number and slot 1 the boxed max line number.
      mv.visitFieldInsn(GETSTATIC, "java/util/UUID", "__coverage_handler", "Ljava/lang/Object;");
      mv.visitInsn(Opcodes.ICONST_2);
      mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
      mv.visitInsn(Opcodes.DUP);
      mv.visitInsn(Opcodes.ICONST_0);
      mv.visitTypeInsn(NEW, "java/lang/Integer");
      mv.visitInsn(DUP);
      AsmUtil.push(mv, _classNumber);
      mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Integer", "<init>", "(I)V", false);
      mv.visitInsn(Opcodes.AASTORE);
      mv.visitInsn(Opcodes.DUP);
      mv.visitInsn(Opcodes.ICONST_1);
      AsmUtil.push(mv, _maxLineNumber);
      mv.visitMethodInsn(INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
      mv.visitInsn(Opcodes.AASTORE);
      // The stack is [handler, args]; DUP_X1 makes it [args, handler, args], so a copy of args
      // survives after equals consumes the other two, and the boolean result is then popped.
      mv.visitInsn(Opcodes.DUP_X1);
      mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false);
      mv.visitInsn(POP);
      // The array is read back from args[0], so the handler's equals must have replaced the
      // Integer there with a boolean[]; otherwise the CHECKCAST throws ClassCastException.
      mv.visitInsn(Opcodes.ICONST_0);
      mv.visitInsn(AALOAD);
      mv.visitTypeInsn(CHECKCAST, "[Z");
      // DUP keeps one reference to return while the other is cached in __coverage_array.
      mv.visitInsn(DUP);
      mv.visitFieldInsn(PUTSTATIC, _sInternalClassname, "__coverage_array", "[Z");
      // __sequence = EmptyStackException.__sequenceNumber;
      mv.visitFieldInsn(GETSTATIC, "java/util/EmptyStackException", "__sequenceNumber", "I");
      mv.visitFieldInsn(PUTSTATIC, _sInternalClassname, "__sequence", "I");

      mv.visitInsn(Opcodes.ARETURN);
      mv.visitMaxs(0, 0);
      mv.visitEnd();

    } else {
      // adding method __get_cov_array
      RuntimeLogger.debug("Adding method __get_cov_array");
      MethodVisitor mv
      = cv.visitMethod(Opcodes.ACC_SYNTHETIC | Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC, "__get_cov_array", "()[Z", null,
                       null);
      mv.visitCode();
      // First: start by reading this:
      // if (__sequence == CoverageStorage.__sequenceNumber)
      //      return __coverage_array;
      mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__sequence", "I");
      mv.visitFieldInsn(GETSTATIC, "shaded/com/parasoft/jtest/runtime/CoverageStorage", "__sequenceNumber", "I");
      Label l1 = new Label();
      mv.visitJumpInsn(IF_ICMPNE, l1);
      mv.visitFieldInsn(GETSTATIC, _sInternalClassname, "__coverage_array", "[Z");
      mv.visitInsn(ARETURN);
      mv.visitLabel(l1);
      // otherwise must get new array
      // return __coverage_array = CoverageStorage.getCoverageArrayImpl(new Integer(__class_id), __max_lines);
      mv.visitTypeInsn(NEW, "java/lang/Integer");
      mv.visitInsn(DUP);
      AsmUtil.push(mv, _classNumber);
      mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Integer", "<init>", "(I)V", false);
      AsmUtil.push(mv, _maxLineNumber);
      mv.visitMethodInsn(INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);

      mv.visitMethodInsn(INVOKESTATIC, "shaded/com/parasoft/jtest/runtime/CoverageStorage",
                         "getCoverageArrayImpl", "(Ljava/lang/Integer;Ljava/lang/Integer;)[Z", false);
      // Same caching as the runtime branch: cache the returned array, then record the current
      // sequence number, then return the array.
      mv.visitInsn(DUP);
      mv.visitFieldInsn(PUTSTATIC, _sInternalClassname, "__coverage_array", "[Z");
      // __sequence = CoverageStorage.__sequenceNumber;
      mv.visitFieldInsn(GETSTATIC, "shaded/com/parasoft/jtest/runtime/CoverageStorage", "__sequenceNumber", "I");
      mv.visitFieldInsn(PUTSTATIC, _sInternalClassname, "__sequence", "I");
      mv.visitInsn(ARETURN);
      mv.visitMaxs(0, 0);
      mv.visitEnd();
    }
  }

  /**
   * __max_lines and __class_id are final and carry constant values; __sequence starts at 0 and
   * __coverage_array at null, so the first __get_cov_array call fetches whenever the global number
   * differs from 0.
   */
  protected void addClassFields() {
    // ****************** ADDING FIELDS

    RuntimeLogger.debug("Adding field: __max_lines");
    cv.visitField(Opcodes.ACC_SYNTHETIC | Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL, "__max_lines", "I", null, _maxLineNumber)
    .visitEnd();
    RuntimeLogger.debug("Adding field: __class_id");
    cv.visitField(Opcodes.ACC_SYNTHETIC | Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL, "__class_id", "I", null, _classNumber)
    .visitEnd();
    // __sequence
    RuntimeLogger.debug("Adding field: __sequence");
    cv.visitField(Opcodes.ACC_SYNTHETIC | Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE, "__sequence", "I", null, 0).visitEnd();

    // __coverage_array
    RuntimeLogger.debug("Adding field: __coverage_array");
    cv.visitField(Opcodes.ACC_SYNTHETIC | Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE, "__coverage_array", "[Z", null, null).visitEnd();
  }
}
