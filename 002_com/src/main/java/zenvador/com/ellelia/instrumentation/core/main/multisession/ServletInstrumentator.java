/*
 * Rewrites a servlet's request-handling method so that each call reports its start and end to two
 * externally installed handlers. processClass parses the class and rewrites every method with the
 * configured name and a void (request, response) descriptor. For each one, it first moves the
 * method's own locals up one slot. storeSession then adds a start call on entry, an end call
 * before each return and a catch-all handler. The shift must come first, because the inserted code
 * uses the freed slot directly.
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
   private static final int _EXTRA_VARIABLES = 1;
   private static final String _SERVICE_DESC = "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";
   private static final String _HTTP_SERVLET_METHOD = "service";
   private static final String _HTTP_SERVLET_CLASS = "javax/servlet/http/HttpServlet.class";
   private static final String _DISPATCHER_METHOD = "doDispatch";
   private static final String _DISPATCHER_CLASS = "org/springframework/web/servlet/DispatcherServlet.class";
   /**
    * Name of the method to rewrite. Together with the fixed request/response descriptor, it
    * selects the methods in processClass.
    */
   private final String _methodName;
   /**
    * Internal path of the target class. It is used in log messages and returned by
    * getClassInternalName.
    */
   private final String _servletClassName;

   private ServletInstrumentator(String methodName, String servletClassName) {
      this._methodName = methodName;
      this._servletClassName = servletClassName;
   }

   public static IOneClassInstrumentator newInstanceForHttpServlet() {
      return new ServletInstrumentator("service", "javax/servlet/http/HttpServlet.class");
   }

   public static IOneClassInstrumentator newInstanceForDispatcherServlet() {
      return new ServletInstrumentator("doDispatch", "org/springframework/web/servlet/DispatcherServlet.class");
   }

   public void finish() {
   }

   /**
    * Needs no setup, so it always reports success.
    */
   public boolean init() {
      return true;
   }

   public byte[] processClass(byte[] clazz, int classNameHash) {
      ClassReader reader = new ClassReader(clazz);
      ClassNode classNode = new ClassNode();
      // Flag 8 is ClassReader.EXPAND_FRAMES, so stack map frames are read into the tree in
      // expanded form.
      reader.accept(classNode, 8);
      List methods = classNode.methods;
      Iterator iterator = methods.iterator();

      // Every method matching both name and descriptor is rewritten. All other methods are kept as
      // parsed.
      while(iterator.hasNext()) {
         MethodNode methodNode = (MethodNode)iterator.next();
         if (this._methodName.equals(methodNode.name) && "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V".equals(methodNode.desc)) {
            RuntimeLogger.debug(MessageFormat.format("Instrumenting " + this._servletClassName + ".{0} {1} method", this._methodName, "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V"));
            // Counts the slots in use before the extra local: 0 for a static method (ACC_STATIC is
            // bit 8) or 1 for this, plus the size of each argument. For an instance method, 1 + 1
            // (request) + 1 (response) = 3, so slot 3 becomes the first free slot.
            int parametersOffset = (8 & methodNode.access) != 0?0:1;
            Type[] argumentTypes = Type.getArgumentTypes("(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V");
            int length = argumentTypes.length;

            for(int index = 0; index < length; ++index) {
               Type t = argumentTypes[index];
               parametersOffset += t.getSize();
            }

            // Moves every local at or above that slot up by one, in both the debug table and the
            // instructions. For example, slot 3 goes to 4 and slot 5 to 6, while the parameters
            // keep their slots.
            fixLocalVariables(methodNode.localVariables, 1, parametersOffset);
            fixInstructions(methodNode.instructions, 1, parametersOffset);
            // Must run after the shift, since it writes the argument array to slot 3 and reads the
            // request from slot 1.
            storeSession(methodNode);
            // Sets the stored stack and local maxima to zero, since the recorded values no longer
            // fit the larger body and the extra local.
            methodNode.visitMaxs(0, 0);
         }
      }

      // The class is regenerated whether or not any method matched.
      byte[] transformedClass = InstrumentatorHelper.produceBytecode(reader, classNode, true);
      // In debug mode, the result is printed and verified before it is returned.
      if(RuntimeLogger.isDebugOn()) {
         InstrumentatorHelper.printInstrumentedCode(transformedClass, this._servletClassName);
         DataHandler.verifyBytecode(transformedClass);
      }

      return transformedClass;
   }

   // Wraps the method body so the request is handed to the session start handler on entry
   // and to the session end handler on every return or throw.
   private static void storeSession(MethodNode methodNode) {
      InsnList instructionsList = new InsnList();
      // Creates a new Object[1] with ICONST_1 and ANEWARRAY and stores it in slot 3. It then puts
      // the request from slot 1 at index 0 with ICONST_0 and AASTORE.
      instructionsList.add(new InsnNode(4));
      instructionsList.add(new TypeInsnNode(189, "java/lang/Object"));
      instructionsList.add(new VarInsnNode(58, 3));
      instructionsList.add(new VarInsnNode(25, 3));
      instructionsList.add(new InsnNode(3));
      instructionsList.add(new VarInsnNode(25, 1));
      instructionsList.add(new InsnNode(83));
      // Passes the array to the start handler, held in a static field on a JDK class, through an
      // invokevirtual of equals. The boolean result is popped, so the stack is empty again before
      // the original code runs.
      instructionsList.add(new FieldInsnNode(178, "java/rmi/dgc/VMID", "__startsession_handler", "Ljava/lang/Object;"));
      instructionsList.add(new VarInsnNode(25, 3));
      instructionsList.add(new MethodInsnNode(182, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false));
      instructionsList.add(new InsnNode(87));
      LabelNode tryBlockStart = new LabelNode();
      LabelNode finallyBlockStart = new LabelNode();
      // A catch-any entry (null type) spanning from the first original instruction to the handler.
      // It is appended after the existing entries, so the method's own handlers are matched first.
      methodNode.tryCatchBlocks.add(new TryCatchBlockNode(tryBlockStart, finallyBlockStart, finallyBlockStart, null));
      instructionsList.add(tryBlockStart);
      ListIterator iterator = methodNode.instructions.iterator();

      // Copies each original instruction, labels included, into the new list in order.
      while(iterator.hasNext()) {
         AbstractInsnNode node = (AbstractInsnNode)iterator.next();
         int op = node.getOpcode();
         // Opcodes 172-177 are the return forms. The end handler is called just before each of
         // them; exceptions leaving the method are reported by the catch-all handler below.
         if(op >= 172 && op <= 177) {
            // The sequence consumes the values it pushes and pops the boolean, so a return value
            // already on the stack stays in place.
            instructionsList.add(new FieldInsnNode(178, "java/rmi/StubNotFoundException", "__endsession_handler", "Ljava/lang/Object;"));
            instructionsList.add(new VarInsnNode(25, 3));
            instructionsList.add(new MethodInsnNode(182, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false));
            instructionsList.add(new InsnNode(87));
         }

         instructionsList.add(node);
      }

      // At handler entry, the thrown exception is on the stack. The code duplicates it and calls
      // the end handler with the array. POP2 then removes the boolean and the duplicate, leaving
      // the original exception for ATHROW to rethrow.
      instructionsList.add(finallyBlockStart);
      instructionsList.add(new InsnNode(89));
      instructionsList.add(new FieldInsnNode(178, "java/rmi/StubNotFoundException", "__endsession_handler", "Ljava/lang/Object;"));
      instructionsList.add(new VarInsnNode(25, 3));
      instructionsList.add(new MethodInsnNode(182, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false));
      instructionsList.add(new InsnNode(88));
      instructionsList.add(new InsnNode(191));
      methodNode.instructions = instructionsList;
   }

   /**
    * Adds offset to the slot of each load, store and increment whose slot is at or above
    * parametersOffset. With offset 1 and parametersOffset 3, ALOAD 4 becomes ALOAD 5 while ALOAD 1
    * stays the same. Both slots of a long or double move together, because only the first index is
    * stored.
    */
   private static void fixInstructions(InsnList instructions, int offset, int parametersOffset) {
      ListIterator iterator = instructions.iterator();

      while(iterator.hasNext()) {
         Object next = iterator.next();
         IincInsnNode iincInsnNode;
         if(next instanceof VarInsnNode) {
            VarInsnNode varInsnNode = (VarInsnNode)next;
            if(varInsnNode.var >= parametersOffset) {
               varInsnNode.var += offset;
            }
         } else if(next instanceof IincInsnNode) {
            iincInsnNode = (IincInsnNode)next;
            if(iincInsnNode.var >= parametersOffset) {
               iincInsnNode.var += offset;
            }
         }
      }

   }

   /**
    * Applies the same shift to the debug local variable table so entries keep matching the
    * renumbered slots. Entries below parametersOffset, meaning this and the parameters, are left
    * as they are.
    */
   private static void fixLocalVariables(List localVariables, int offset, int parametersOffset) {
      Iterator iterator = localVariables.iterator();

      while(iterator.hasNext()) {
         Object next = iterator.next();
         if(next instanceof LocalVariableNode) {
            LocalVariableNode localVariableNode = (LocalVariableNode)next;
            if(localVariableNode.index >= parametersOffset) {
               localVariableNode.index += offset;
            }
         }
      }

   }

   /**
    * Returns the path string given by the factory, including its suffix.
    */
   public String getClassInternalName() {
      return this._servletClassName;
   }
}
