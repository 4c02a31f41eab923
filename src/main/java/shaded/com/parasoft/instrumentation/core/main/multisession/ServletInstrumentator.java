/*
 * Rewrites one servlet method, HttpServlet.service or DispatcherServlet.doDispatch, taking a
 * request and a response, so that each call reports a session start and a session end. For each
 * matching method, processClass shifts every local variable at or above the first slot after the
 * parameters up by one. It then calls storeSession, which puts a one-element Object[] holding the
 * request into the freed slot. That array is passed, through Object.equals, to handler objects
 * read from static fields on JDK classes: once at entry, before each return, and in a catch-all
 * handler that rethrows.
 */
package shaded.com.parasoft.instrumentation.core.main.multisession;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import shaded.com.parasoft.instrumentation.core.api.IOneClassInstrumentator;
import shaded.com.parasoft.instrumentation.core.main.DataHandler;
import shaded.com.parasoft.instrumentation.core.util.InstrumentatorHelper;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;
import shaded.org.objectweb.asm.ClassReader;
import shaded.org.objectweb.asm.Opcodes;
import shaded.org.objectweb.asm.Type;
import shaded.org.objectweb.asm.tree.AbstractInsnNode;
import shaded.org.objectweb.asm.tree.ClassNode;
import shaded.org.objectweb.asm.tree.FieldInsnNode;
import shaded.org.objectweb.asm.tree.IincInsnNode;
import shaded.org.objectweb.asm.tree.InsnList;
import shaded.org.objectweb.asm.tree.InsnNode;
import shaded.org.objectweb.asm.tree.LabelNode;
import shaded.org.objectweb.asm.tree.LocalVariableNode;
import shaded.org.objectweb.asm.tree.MethodInsnNode;
import shaded.org.objectweb.asm.tree.MethodNode;
import shaded.org.objectweb.asm.tree.TryCatchBlockNode;
import shaded.org.objectweb.asm.tree.TypeInsnNode;
import shaded.org.objectweb.asm.tree.VarInsnNode;

public class ServletInstrumentator implements IOneClassInstrumentator {
    /**
     * Number of local slots freed right after the parameters; storeSession uses the freed slot for
     * its Object[] argument array.
     */
    private static final int _EXTRA_VARIABLES = 1;

    /**
     * Methods are matched on both name and this descriptor, so overloads with other parameter
     * types are left unchanged.
     */
    private static final String _SERVICE_DESC = "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";
    private static final String _HTTP_SERVLET_METHOD = "service";
    private static final String _HTTP_SERVLET_CLASS = "javax/servlet/http/HttpServlet.class";
    private static final String _DISPATCHER_METHOD = "doDispatch";
    private static final String _DISPATCHER_CLASS = "org/springframework/web/servlet/DispatcherServlet.class";

    private final String _methodName;
    private final String _servletClassName;

    private ServletInstrumentator(String methodName, String servletClassName) {
        _methodName = methodName;
        _servletClassName = servletClassName;
    }

    public static IOneClassInstrumentator newInstanceForHttpServlet() {
        return new ServletInstrumentator(_HTTP_SERVLET_METHOD, _HTTP_SERVLET_CLASS);
    }

    public static IOneClassInstrumentator newInstanceForDispatcherServlet() {
        return new ServletInstrumentator(_DISPATCHER_METHOD, _DISPATCHER_CLASS);
    }

    public void finish() {
    }

    public boolean init() {
        return true;
    }

    /**
     * Each matching method is rewritten in the ClassNode, and the whole class is then turned back
     * into bytes, even when no method matched.
     */
    public byte[] processClass(byte[] clazz, int classId) {
        final ClassReader reader = new ClassReader(clazz);
        final ClassNode classNode = new ClassNode();
        reader.accept(classNode, 0);
        final List methods = classNode.methods;
        for (final Iterator iterator = methods.iterator(); iterator.hasNext(); ) {
            final MethodNode methodNode = (MethodNode) iterator.next();
            if (!_methodName.equals(methodNode.name) || !_SERVICE_DESC.equals(methodNode.desc)) {
                continue;
            }

            RuntimeLogger.debug(MessageFormat.format("Instrumenting " + _servletClassName + ".{0} {1} method", _methodName, _SERVICE_DESC));

            // first local slot after "this" and the method parameters
            int parametersOffset = (Opcodes.ACC_STATIC & methodNode.access) == 0 ? 1 : 0;
            for (Type t : Type.getArgumentTypes(_SERVICE_DESC)) {
                parametersOffset += t.getSize();
            }

            // Shifting must happen before storeSession, or its own ASTORE 3 and ALOAD 3 would also
            // be moved to slot 4.
            fixLocalVariables(methodNode.localVariables, _EXTRA_VARIABLES, parametersOffset);
            fixInstructions(methodNode.instructions, _EXTRA_VARIABLES, parametersOffset);
            storeSession(methodNode);
            methodNode.visitMaxs(0, 0);
        }

        byte transformedClass[] = InstrumentatorHelper.produceBytecode(reader, classNode);
        // Dumping the rewritten code and verifying the bytecode happen only when debug logging is
        // on.
        if (RuntimeLogger.isDebugOn()) {
            InstrumentatorHelper.printInstrumentedCode(transformedClass, _servletClassName);
            DataHandler.verifyBytecode(transformedClass);
        }

        return transformedClass;
    }

    // Wraps the method body: signals session start with the request, and session end
    // before every return and in a catch-all handler that rethrows.
    private static void storeSession(MethodNode methodNode) {
        final InsnList instructionsList = new InsnList();

        // Builds new Object[]{request}, loading the request from slot 1, and stores it in the
        // freed slot 3.
        instructionsList.add(new InsnNode(Opcodes.ICONST_1));
        instructionsList.add(new TypeInsnNode(Opcodes.ANEWARRAY, "java/lang/Object"));
        instructionsList.add(new VarInsnNode(Opcodes.ASTORE, 3));

        instructionsList.add(new VarInsnNode(Opcodes.ALOAD, 3));
        instructionsList.add(new InsnNode(Opcodes.ICONST_0));
        instructionsList.add(new VarInsnNode(Opcodes.ALOAD, 1));
        instructionsList.add(new InsnNode(Opcodes.AASTORE));

        // The start notice is an equals call on the object in the static __startsession_handler
        // field, with the array as its argument; the boolean result is popped.
        instructionsList.add(new FieldInsnNode(Opcodes.GETSTATIC, "java/rmi/dgc/VMID", "__startsession_handler", "Ljava/lang/Object;"));
        instructionsList.add(new VarInsnNode(Opcodes.ALOAD, 3));
        instructionsList.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false));
        instructionsList.add(new InsnNode(Opcodes.POP));

        final LabelNode tryBlockStart = new LabelNode();
        final LabelNode finallyBlockStart = new LabelNode();
        // A null type makes this a catch-all handler; its range runs from the start of the
        // original body to the handler label, so it also covers the end-session calls inserted
        // before returns.
        methodNode.tryCatchBlocks.add(new TryCatchBlockNode(tryBlockStart, finallyBlockStart, finallyBlockStart, null));
        instructionsList.add(tryBlockStart);
        for (final ListIterator iterator = methodNode.instructions.iterator(); iterator.hasNext(); ) {
            final AbstractInsnNode node = (AbstractInsnNode) iterator.next();
            final int op = node.getOpcode();
            // IRETURN through RETURN are the six return opcodes, so every normal exit reports the
            // session end; ATHROW is not matched, and exceptions reach the handler instead.
            if (op >= Opcodes.IRETURN && op <= Opcodes.RETURN) {
                instructionsList.add(new FieldInsnNode(Opcodes.GETSTATIC, "java/rmi/StubNotFoundException", "__endsession_handler", "Ljava/lang/Object;"));
                instructionsList.add(new VarInsnNode(Opcodes.ALOAD, 3));
                instructionsList.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false));
                instructionsList.add(new InsnNode(Opcodes.POP));
            }
            // Original nodes are appended in their original order as the same objects, so existing
            // labels and jump targets stay valid.
            instructionsList.add(node);
        }
        instructionsList.add(finallyBlockStart);
        // Stack trace: exception, then DUP gives exception and exception; after the handler and
        // array are pushed, equals leaves exception, exception, boolean; POP2 drops the boolean
        // and the copy, and ATHROW rethrows the original.
        instructionsList.add(new InsnNode(Opcodes.DUP));
        instructionsList.add(new FieldInsnNode(Opcodes.GETSTATIC, "java/rmi/StubNotFoundException", "__endsession_handler", "Ljava/lang/Object;"));
        instructionsList.add(new VarInsnNode(Opcodes.ALOAD, 3));
        instructionsList.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false));
        instructionsList.add(new InsnNode(Opcodes.POP2));
        instructionsList.add(new InsnNode(Opcodes.ATHROW));

        methodNode.instructions = instructionsList;
    }

    /**
     * Only VarInsnNode and IincInsnNode carry slot numbers; slots below parametersOffset (this and
     * the parameters) keep their numbers, and the rest move up by offset, for example ALOAD 3 to
     * ALOAD 4.
     */
    private static void fixInstructions(final InsnList instructions, final int offset, final int parametersOffset) {
        for (final ListIterator iterator = instructions.iterator(); iterator.hasNext(); ) {
            final Object instruction = iterator.next();
            if (instruction instanceof VarInsnNode) {
                final VarInsnNode varInsnNode = (VarInsnNode) instruction;
                if (varInsnNode.var >= parametersOffset) {
                    varInsnNode.var += offset;
                }
            } else if (instruction instanceof IincInsnNode) {
                final IincInsnNode iincInsnNode = (IincInsnNode) instruction;
                if (iincInsnNode.var >= parametersOffset) {
                    iincInsnNode.var += offset;
                }
            }
        }

    }

    /**
     * Keeps the local variable debug table in line with the renumbered instructions, using the
     * same threshold and offset.
     */
    private static void fixLocalVariables(final List localVariables, final int offset, final int parametersOffset) {
        for (final Iterator it = localVariables.iterator(); it.hasNext(); ) {
            final Object instruction = it.next();
            if (instruction instanceof LocalVariableNode) {
                final LocalVariableNode localVariableNode = (LocalVariableNode) instruction;
                if (localVariableNode.index >= parametersOffset) {
                    localVariableNode.index += offset;
                }
            }
        }

    }

    /**
     * Returns the string given at construction, which for the dispatcher variant is
     * org/springframework/web/servlet/DispatcherServlet.class.
     */
    public String getClassInternalName() {
        return _servletClassName;
    }
}
