package com.ellelia.jtest.instrumentation.core.main.multisession;

import com.ellelia.jtest.instrumentation.core.api.IOneClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.main.DataHandler;
import com.ellelia.jtest.instrumentation.core.util.InstrumentatorHelper;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Component responsible for adding "start session" and "end session" handlers to servlet container.
 */
public class ServletInstrumentator implements IOneClassInstrumentator
{
	/**
	 * One extra local slot, which holds the Object[] passed to both session handlers.
	 */
	private static final int _EXTRA_VARIABLES = 1;
	/**
	 * Both targets are matched against this one descriptor. doDispatch is instrumented only if it
	 * takes (HttpServletRequest, HttpServletResponse) and returns void.
	 */
	private static final String _SERVICE_DESC = "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";
	private static final String _HTTP_SERVLET_METHOD = "service";
	/**
	 * Includes the ".class" suffix, and getClassInternalName returns it unchanged.
	 */
	private static final String _HTTP_SERVLET_CLASS = "javax/servlet/http/HttpServlet.class";
	private static final String _DISPATCHER_METHOD = "doDispatch";
	private static final String _DISPATCHER_CLASS = "org/springframework/web/servlet/DispatcherServlet.class";
	private final String _methodName;
    private final String _servletClassName;

	private ServletInstrumentator(String methodName, String servletClassName) {
		this._methodName = methodName;
		this._servletClassName = servletClassName;
	}

	/**
	 * Returns a new instance of this component that targets HttpServlet.service method.
	 * 
	 * @return new servlet instrumentator
	 */
	public static IOneClassInstrumentator newInstanceForHttpServlet() {
		return new ServletInstrumentator(_HTTP_SERVLET_METHOD, _HTTP_SERVLET_CLASS);
	}

	/**
	 * Returns a new instance of this component, which targets Spring DispatcherServlet.doDispatch
	 * method.
	 * 
	 * @return new servlet instrumentator
	 */
	public static IOneClassInstrumentator newInstanceForDispatcherServlet() {
		return new ServletInstrumentator(_DISPATCHER_METHOD, _DISPATCHER_CLASS);
	}

	public void finish() {}

    public boolean init() { return true; }

    /**
     * Adds instructions to the targeted servlet method to invoke a session start handler upon entry
     * and a session end handler upon every exit, including exits by an exception.
     * 
     * @param clazz
     *        bytecode of the servlet class to be instrumented
     * @param classNameHash
     *        hashcode of the class name, which is uniquely identifying the specified clazz
     * @return transformed bytecode of the servlet class
     */
    public byte[] processClass(byte[] clazz, int classNameHash)
    {
		ClassReader reader = new ClassReader(clazz);
		ClassNode classNode = new ClassNode();
		reader.accept(classNode, ClassReader.EXPAND_FRAMES);

		List methods = classNode.methods;
		for (Iterator iterator = methods.iterator(); iterator.hasNext();) {
			MethodNode methodNode = (MethodNode) iterator.next();
			// Name plus descriptor identifies at most one method in a class. A class without such
			// a method is still passed through produceBytecode.
			if (_methodName.equals(methodNode.name) && _SERVICE_DESC.equals(methodNode.desc)) {
	            RuntimeLogger.debug(MessageFormat.format("Instrumenting " + _servletClassName + ".{0} {1} method", _methodName, _SERVICE_DESC));

				/** Calculate number of variable slots taken by the parameters */
				int parametersOffset = ((Opcodes.ACC_STATIC & methodNode.access) == 0) ? 1 : 0; // add
																									// this
																									// object
				for (Type t : Type.getArgumentTypes(_SERVICE_DESC)) {
					// For an instance method, the count is 1 for this plus 1 for each reference
					// parameter, giving 3. Slot 3 is where the new array is stored.
					parametersOffset += t.getSize();
				}

				// Slot shifting must run before storeSession. If it ran afterwards, the added
				// ASTORE 3 and ALOAD 3 would also be moved to slot 4.
				fixLocalVariables(methodNode.localVariables, _EXTRA_VARIABLES, parametersOffset);
				fixInstructions(methodNode.instructions, _EXTRA_VARIABLES, parametersOffset);

				storeSession(methodNode);

				// Sets max stack and max locals to zero. The extra slot and the extra stack use
				// mean both values must be recomputed when bytecode is produced.
				methodNode.visitMaxs(0, 0);
			}
		}

		byte[] transformedClass = InstrumentatorHelper.produceBytecode(reader, classNode);
		// Dumping and verification run only when debug logging is on.
		if (RuntimeLogger.isDebugOn()) {
			InstrumentatorHelper.printInstrumentedCode(transformedClass,
	                _servletClassName);
			DataHandler.verifyBytecode(transformedClass);
		}
		return transformedClass;
	}

	/**
	 * Wraps the method body with calls to the session start and session end handlers, passing the
	 * request to them.
	 * 
	 * @param method
	 *        method to be instrumented
	 */
	private static void storeSession(MethodNode method) {
        InsnList instructionsList = new InsnList();

        // Builds new Object[] { request } and stores it in slot 3. The hard-coded 3 equals
        // parametersOffset only for an instance method with these two parameters.
        instructionsList.add(new InsnNode(Opcodes.ICONST_1));
		instructionsList.add(new TypeInsnNode(Opcodes.ANEWARRAY, "java/lang/Object"));
		instructionsList.add(new VarInsnNode(Opcodes.ASTORE, 3));
		instructionsList.add(new VarInsnNode(Opcodes.ALOAD, 3));
        instructionsList.add(new InsnNode(Opcodes.ICONST_0));
		instructionsList.add(new VarInsnNode(Opcodes.ALOAD, 1));
        instructionsList.add(new InsnNode(Opcodes.AASTORE));
        // equals is used purely as a call into the object held by the static field, and its
        // boolean result is popped. The field must exist on that class at run time, or GETSTATIC
        // throws NoSuchFieldError.
        instructionsList.add(new FieldInsnNode(Opcodes.GETSTATIC, "java/rmi/dgc/VMID", "__startsession_handler", "Ljava/lang/Object;"));
        instructionsList.add(new VarInsnNode(Opcodes.ALOAD, 3));
		instructionsList.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false));
		instructionsList.add(new InsnNode(Opcodes.POP));
		
		/*
		 * We need to add a try/finally block here. That the code that happens before "try" LabelNode is actually BEFORE
		 * the try/finally. That is, the lines above that. THe code that happens afterwards is AFTER the try/finally block.
		 */
		LabelNode tryBlockStart = new LabelNode();
		LabelNode finallyBlockStart = new LabelNode();
		// A null catch type catches any Throwable. The range starts after the start-handler call,
		// so a failure in that call does not reach the end handler.
		method.tryCatchBlocks.add(new TryCatchBlockNode(tryBlockStart, finallyBlockStart, finallyBlockStart, null));
		instructionsList.add(tryBlockStart);

		ListIterator iterator = method.instructions.iterator();
        while (iterator.hasNext()) {
			AbstractInsnNode node = (AbstractInsnNode) iterator.next();
			int op = node.getOpcode();
			// The range IRETURN through RETURN covers every typed return opcode.
			if (op >= Opcodes.IRETURN && op <= Opcodes.RETURN) {
				/** This is a return statement; exits by a throw reach the end handler through the catch-all block */
				instructionsList.add(new FieldInsnNode(Opcodes.GETSTATIC, "java/rmi/StubNotFoundException", "__endsession_handler", "Ljava/lang/Object;"));
                instructionsList.add(new VarInsnNode(Opcodes.ALOAD, 3));
				instructionsList.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false));
				instructionsList.add(new InsnNode(Opcodes.POP));
			}

			// Original nodes, labels included, are moved as they are, so existing jumps and
			// try/catch ranges still point at them.
			instructionsList.add(node);
		}

		instructionsList.add(finallyBlockStart);

		// The stack on entry is [t]. DUP gives [t,t], and the call leaves [t,t,z]. POP2 drops z
		// and one t, leaving [t] for ATHROW, so DUP and POP2 must stay paired.
		instructionsList.add(new InsnNode(Opcodes.DUP));
        instructionsList.add(new FieldInsnNode(Opcodes.GETSTATIC, "java/rmi/StubNotFoundException", "__endsession_handler", "Ljava/lang/Object;"));
        instructionsList.add(new VarInsnNode(Opcodes.ALOAD, 3));
		instructionsList.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false));
		instructionsList.add(new InsnNode(Opcodes.POP2));
		instructionsList.add(new InsnNode(Opcodes.ATHROW));

		method.instructions = instructionsList;
	}

	/**
	 * Only VarInsnNode and IincInsnNode carry local slot numbers. Slots below parametersOffset
	 * (this and the parameters) stay put, and the rest move up by offset, so slot 3 becomes 4.
	 * Two-slot long and double locals keep their pairing because every slot moves by the same
	 * amount.
	 */
	private static void fixInstructions(InsnList instructions, int offset, int parametersOffset) {
		for (ListIterator iterator = instructions.iterator(); iterator.hasNext();) {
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

	/**
	 * Debug table entries are shifted the same way, so local variable names still map to the moved
	 * slots.
	 */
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

    public String getClassInternalName()
    {
        return _servletClassName;
    }
}
