/*
 * Puts a call at the start of a method that hands an event array to a shared tracer object. Each
 * public entry point picks an event code and an optional second element. addDispatcherCall builds
 * the instructions around them, and instrumentMethod inserts them before the method's first
 * instruction. The array holds the boxed event code at index 0 and, for test events, the class id
 * or the test id at index 1. The call goes through equals on the tracer, and its result is thrown
 * away.
 */
package com.ellelia.jtest.instrumentation.core.processors.test;

import com.ellelia.jtest.instrumentation.core.internal.api.IInstrumentationConstants;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

/**
 * Can be used by different test frameworks if they wish standard instrumentation.
 * 
 */

class TestMethodInstrumentator implements ITestInstrumentator.IMethodInstrumentator {

  /**
   * No second element, so the event array has length one.
   */
  public void instrumentAfterClass(MethodNode methodNode) {
    // event type: after class
    addDispatcherCall(methodNode, 6, Collections.<AbstractInsnNode> emptyList());
  }

  public void instrumentBeforeClass(MethodNode methodNode) {
    // event type: before class
    addDispatcherCall(methodNode, 5, Collections.<AbstractInsnNode> emptyList());
  }

  public void instrumentBeforeMethod(MethodNode methodNode) {
    // event type: before method
    addDispatcherCall(methodNode, 4, Collections.<AbstractInsnNode> emptyList());
  }

  /**
   * Boxes the class id into index 1, giving a two-element array with event code 11.
   */
  public void addRuntimeTestInfo(MethodNode methodNode, int classId) {
    RuntimeLogger.debug("adding RUNTIME_TEST_INFO event for testClassId=" + classId);
    addDispatcherCall(methodNode, 11, storeIntegerInstructions(classId));
  }

  /**
   * 
   * @param methodNode method to be modified
   * @param eventType event type
   * @param secondParameter instructions storing an optional second element of the event array
   */
  private void addDispatcherCall(MethodNode methodNode, int eventType, Collection<? extends AbstractInsnNode> secondParameter) {
    RuntimeLogger.debug("Instrumenting method " + methodNode.name + ",adding dispatcher call for event " + eventType);

    List<AbstractInsnNode> instructions = new ArrayList<AbstractInsnNode>();
    // tracer.equals(new Object[] { Integer.valueOf(eventType) [, secondParameter] })
    instructions.add(new FieldInsnNode(Opcodes.GETSTATIC, IInstrumentationConstants.TRACER_HANDLER_CLASS_INTERNAL, "__$jtest_tracer", "Ljava/lang/Object;"));
    // The array has one slot for the code alone, or two when a store into index 1 follows.
    instructions.add(new InsnNode(secondParameter.isEmpty() ? Opcodes.ICONST_1 : Opcodes.ICONST_2));
    instructions.add(new TypeInsnNode(Opcodes.ANEWARRAY, "java/lang/Object"));
    instructions.add(new InsnNode(Opcodes.DUP));
    instructions.add(new InsnNode(Opcodes.ICONST_0));
    // BIPUSH takes a signed byte, so event codes must lie in -128..127; the codes used here run
    // from 3 to 11.
    instructions.add(new IntInsnNode(Opcodes.BIPUSH, eventType));
    instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false));
    instructions.add(new InsnNode(Opcodes.AASTORE));
    // Each store snippet starts with DUP and ends with AASTORE, so it leaves the stack as it found
    // it: tracer, array.
    instructions.addAll(secondParameter);
    // The stack goes from tracer, array to array, tracer, array, so equals consumes the tracer and
    // one array reference and leaves a boolean above the spare array.
    instructions.add(new InsnNode(Opcodes.DUP_X1));
    instructions.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false));
    // discard the call result and the array copy left on the stack
    instructions.add(new InsnNode(Opcodes.POP));
    instructions.add(new InsnNode(Opcodes.POP));
    // Nodes are created fresh on every call, because ASM lets an instruction node belong to only
    // one list.
    instrumentMethod(methodNode, instructions.toArray(new AbstractInsnNode[instructions.size()]));

  }

  private List<AbstractInsnNode> storeIntegerInstructions(final int integer) {
    List<AbstractInsnNode> instructions = new ArrayList<AbstractInsnNode>();
    instructions.add(new InsnNode(Opcodes.DUP));
    instructions.add(new InsnNode(Opcodes.ICONST_1));
    // LDC loads any int from the constant pool, so class ids outside the byte range work before
    // boxing.
    instructions.add(new LdcInsnNode(Integer.valueOf(integer)));
    instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false));
    instructions.add(new InsnNode(Opcodes.AASTORE));
    return instructions;
  }

  private List<AbstractInsnNode> storeStringInstructions(String methodId) {
    List<AbstractInsnNode> instructions = new ArrayList<AbstractInsnNode>();
    instructions.add(new InsnNode(Opcodes.DUP));
    instructions.add(new InsnNode(Opcodes.ICONST_1));
    instructions.add(new LdcInsnNode(methodId));
    instructions.add(new InsnNode(Opcodes.AASTORE));
    return instructions;
  }

  public void instrumentTestMethod(MethodNode method, String methodId) {
    RuntimeLogger.debug("adding BEGIN_TEST event for method=" + methodId);
    addDispatcherCall(method, 3, storeStringInstructions(methodId));
  }

  private static void instrumentMethod(MethodNode methodNode, AbstractInsnNode... insList) {

    InsnList beginList = new InsnList();
    for (AbstractInsnNode abstractInsnNode : insList) {
      beginList.add(abstractInsnNode);
    }
    // insert with no anchor places the whole list before the current first instruction, so the
    // event fires before any original code runs.
    methodNode.instructions.insert(beginList);

  }
}
