/*
 * Rewrites a servlet entry method so that each request is bracketed by session start and end
 * calls. processClass picks methods whose descriptor is the javax or jakarta (request, response)V
 * form and whose name matches the configured method. It shifts every local slot at or above the
 * first free slot up by one, freeing a slot for the session array. storeSession then wraps the
 * body with the start and end calls. The three factories differ only in the method name matched
 * and the class path used for logging and getClassInternalName.
 */
package zenvador.com.parasoft.instrumentation.core.main.multisession;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import zenvador.com.parasoft.instrumentation.core.api.IOneClassInstrumentator;
import zenvador.com.parasoft.instrumentation.core.main.DataHandler;
import zenvador.com.parasoft.instrumentation.core.util.InstrumentatorHelper;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;
import zenvador.org.objectweb.asm.ClassReader;
import zenvador.org.objectweb.asm.Opcodes;
import zenvador.org.objectweb.asm.Type;
import zenvador.org.objectweb.asm.tree.AbstractInsnNode;
import zenvador.org.objectweb.asm.tree.ClassNode;
import zenvador.org.objectweb.asm.tree.FieldInsnNode;
import zenvador.org.objectweb.asm.tree.IincInsnNode;
import zenvador.org.objectweb.asm.tree.InsnList;
import zenvador.org.objectweb.asm.tree.InsnNode;
import zenvador.org.objectweb.asm.tree.LabelNode;
import zenvador.org.objectweb.asm.tree.LocalVariableNode;
import zenvador.org.objectweb.asm.tree.MethodInsnNode;
import zenvador.org.objectweb.asm.tree.MethodNode;
import zenvador.org.objectweb.asm.tree.TryCatchBlockNode;
import zenvador.org.objectweb.asm.tree.TypeInsnNode;
import zenvador.org.objectweb.asm.tree.VarInsnNode;

public class ServletInstrumentator implements IOneClassInstrumentator {

  /**
   * Number of slots each shifted local moves up. It is also used in storeSession as the request's
   * slot (local 1) and as the base of the session array's slot (1 + 2 = 3).
   */
  private static final int _EXTRA_VARIABLES = 1;

  private static final String _JAVAX_SERVICE_METHOD_ARGS_DESC =
      "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";

  private static final String _JAKARTA_SERVICE_METHOD_ARGS_DESC =
      "(Ljakarta/servlet/http/HttpServletRequest;Ljakarta/servlet/http/HttpServletResponse;)V";

  private static final String _HTTP_SERVLET_METHOD = "service";

  private static final String _JAVAX_HTTP_SERVLET_CLASS = "javax/servlet/http/HttpServlet.class";

  private static final String _JAKARTA_HTTP_SERVLET_CLASS = "jakarta/servlet/http/HttpServlet.class";

  private static final String _SPRING_DISPATCHER_METHOD = "doDispatch";

  private static final String _SPRING_DISPATCHER_CLASS = "org/springframework/web/servlet/DispatcherServlet.class";

  private final String _methodName;

  /**
   * A class file path ending in ".class", not a bare internal name. It is used only in log output
   * and returned by getClassInternalName.
   */
  private final String _servletClassName;

  private ServletInstrumentator(String methodName, String servletClassName) {
    _methodName = methodName;
    _servletClassName = servletClassName;
  }


  public static IOneClassInstrumentator newInstanceForHttpServlet() {
    return new ServletInstrumentator(_HTTP_SERVLET_METHOD, _JAVAX_HTTP_SERVLET_CLASS);
  }


  public static IOneClassInstrumentator newInstanceForJakartaHttpServlet() {
    return new ServletInstrumentator(_HTTP_SERVLET_METHOD, _JAKARTA_HTTP_SERVLET_CLASS);
  }


  public static IOneClassInstrumentator newInstanceForSpringDispatcherServlet() {
    return new ServletInstrumentator(_SPRING_DISPATCHER_METHOD, _SPRING_DISPATCHER_CLASS);
  }


  @Override
  public void finish() {

  }


  @Override
  public boolean init() {
    return true;
  }


  @Override
  public byte[] processClass(byte[] clazz, int classNameHash) {
    ClassReader reader = new ClassReader(clazz);
    ClassNode classNode = new ClassNode();
    // EXPAND_FRAMES hands any stack map frames to the tree uncompressed.
    reader.accept(classNode, ClassReader.EXPAND_FRAMES);
    List methods = classNode.methods;
    for (Iterator iterator = methods.iterator(); iterator.hasNext();) {
      MethodNode methodNode = (MethodNode) iterator.next();
      String methodArgumentsDesc = null;
      // The descriptor is checked first, and the name second, so both must match. Overloads with
      // other parameter types are skipped.
      if (_JAKARTA_SERVICE_METHOD_ARGS_DESC.equals(methodNode.desc)) {
        methodArgumentsDesc = _JAKARTA_SERVICE_METHOD_ARGS_DESC;
      } else if (_JAVAX_SERVICE_METHOD_ARGS_DESC.equals(methodNode.desc)) {
        methodArgumentsDesc = _JAVAX_SERVICE_METHOD_ARGS_DESC;
      } else {
        continue;
      }

      if (_methodName.equals(methodNode.name)) {
        RuntimeLogger.debug(MessageFormat
            .format("Instrumenting " + _servletClassName + ".{0} {1} inst. method.",
                new Object[] {_methodName, methodArgumentsDesc}));

        // Counts the receiver slot plus the argument slots. For an instance service(request,
        // response) this is 1 + 1 + 1 = 3, so locals 0 to 2 stay put and local 3 upward moves up
        // by one.
        final int parametersOffset = (Opcodes.ACC_STATIC & methodNode.access) == 0 ? 1 : 0;
        int maxAdditionalVariables = parametersOffset;
        for (final Type argType : Type.getArgumentTypes(methodArgumentsDesc)) {
          maxAdditionalVariables += argType.getSize();
        }

        // Debug entries and instructions must be shifted by the same rule, or local variable names
        // would point at the wrong slots.
        fixLocalVariables(methodNode.localVariables, _EXTRA_VARIABLES, maxAdditionalVariables);
        fixInstructions(methodNode.instructions, _EXTRA_VARIABLES, maxAdditionalVariables);

        // Must run after the shift, because it writes to slot 3, which the shift has just freed.
        storeSession(methodNode);

        // The old stack and local limits no longer fit the added local and the extra stack use.
        // They are zeroed here before the bytecode is produced.
        methodNode.visitMaxs(0, 0);
      }
    }
    // The class is re-serialized even when no method matched.
    byte[] transformedClass = InstrumentatorHelper.produceBytecode(classNode, true);

    if (RuntimeLogger.isDebugOn()) {
      InstrumentatorHelper.printInstrumentedCode(transformedClass, _servletClassName);
      DataHandler.verifyBytecode(transformedClass);
    }

    return transformedClass;
  }


  // Wraps the method body: a one-element array holding the request (local 1) is stored in
  // local 3 and passed to VMID.__startsession_handler.equals(..) on entry, and to
  // StubNotFoundException.__endsession_handler.equals(..) before every return and
  // in a catch-all handler that rethrows the exception.
  private static void storeSession(MethodNode methodNode) {
    InsnList instructionsList = new InsnList();
    // Builds a one-element Object array, stores it in local 3 and puts the request (local 1) at
    // index 0. That same array is what both handlers receive.
    instructionsList.add(new InsnNode(Opcodes.ICONST_1));
    instructionsList.add(new TypeInsnNode(Opcodes.ANEWARRAY, "java/lang/Object"));
    instructionsList.add(new VarInsnNode(Opcodes.ASTORE, _EXTRA_VARIABLES + 2));
    instructionsList.add(new VarInsnNode(Opcodes.ALOAD, _EXTRA_VARIABLES + 2));
    instructionsList.add(new InsnNode(Opcodes.ICONST_0));
    instructionsList.add(new VarInsnNode(Opcodes.ALOAD, _EXTRA_VARIABLES));
    instructionsList.add(new InsnNode(Opcodes.AASTORE));
    instructionsList.add(new FieldInsnNode(Opcodes.GETSTATIC, "java/rmi/dgc/VMID",
        "__startsession_handler", "Ljava/lang/Object;"));
    instructionsList.add(new VarInsnNode(Opcodes.ALOAD, _EXTRA_VARIABLES + 2));
    instructionsList.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals",
        "(Ljava/lang/Object;)Z", false));
    // The boolean returned by equals is discarded, which leaves the stack as it was before the
    // call.
    instructionsList.add(new InsnNode(Opcodes.POP));
    LabelNode tryBlockStart = new LabelNode();
    LabelNode finallyBlockStart = new LabelNode();
    // A null catch type makes the handler catch every Throwable. The range ends at the handler
    // label, so the handler itself is not covered.
    methodNode.tryCatchBlocks
        .add(new TryCatchBlockNode(tryBlockStart, finallyBlockStart, finallyBlockStart, null));
    instructionsList.add(tryBlockStart);
    for (ListIterator<?> iterator = methodNode.instructions.iterator(); iterator.hasNext();) {
      AbstractInsnNode node = (AbstractInsnNode) iterator.next();
      int op = node.getOpcode();
      // Opcodes 172 to 177 are IRETURN through RETURN. The end-session call is inserted just
      // before each of them, so it runs on every normal exit. It still falls inside the try range.
      if (op >= 172 && op <= 177) {
        instructionsList.add(new FieldInsnNode(Opcodes.GETSTATIC, "java/rmi/StubNotFoundException",
            "__endsession_handler", "Ljava/lang/Object;"));
        instructionsList.add(new VarInsnNode(Opcodes.ALOAD, _EXTRA_VARIABLES + 2));
        instructionsList.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals",
            "(Ljava/lang/Object;)Z", false));
        instructionsList.add(new InsnNode(Opcodes.POP));
      }
      instructionsList.add(node);
    }
    instructionsList.add(finallyBlockStart);
    // On entry the stack holds the thrown exception. POP2 later removes the boolean and the
    // duplicate together, so ATHROW rethrows the original exception.
    instructionsList.add(new InsnNode(Opcodes.DUP));
    instructionsList.add(new FieldInsnNode(Opcodes.GETSTATIC, "java/rmi/StubNotFoundException",
        "__endsession_handler", "Ljava/lang/Object;"));
    instructionsList.add(new VarInsnNode(Opcodes.ALOAD, _EXTRA_VARIABLES + 2));
    instructionsList.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals",
        "(Ljava/lang/Object;)Z", false));
    instructionsList.add(new InsnNode(Opcodes.POP2));
    instructionsList.add(new InsnNode(Opcodes.ATHROW));
    methodNode.instructions = instructionsList;
  }


  /**
   * Moves each load, store and IINC whose slot is at or above parametersOffset up by offset. For
   * example, with offset 1 and threshold 3, ALOAD 3 becomes ALOAD 4, while ALOAD 1 (the request)
   * is left unchanged.
   */
  private static void fixInstructions(InsnList instructions, int offset, int parametersOffset) {
    ListIterator<?> iterator = instructions.iterator();
    while (iterator.hasNext()) {
      Object next = iterator.next();
      if (next instanceof VarInsnNode) {
        VarInsnNode varInsnNode = (VarInsnNode) next;
        if (varInsnNode.var >= parametersOffset) {
          varInsnNode.var += offset;
        }
      } else if (next instanceof IincInsnNode) {
        IincInsnNode iincInsnNode = (IincInsnNode) next;
        if (iincInsnNode.var >= parametersOffset) {
          iincInsnNode.var += offset;
        }
      }
    }
  }


  @SuppressWarnings("rawtypes")
  private static void fixLocalVariables(List localVariables, int offset, int parametersOffset) {
    for (Iterator iterator = localVariables.iterator(); iterator.hasNext();) {
      Object next = iterator.next();
      if (next instanceof LocalVariableNode) {
        LocalVariableNode localVariableNode = (LocalVariableNode) next;
        if (localVariableNode.index >= parametersOffset) {
          localVariableNode.index += offset;
        }
      }
    }
  }


  @Override
  public String getClassInternalName() {
    // The ".class" path given at construction, such as "javax/servlet/http/HttpServlet.class".
    return _servletClassName;
  }
}
