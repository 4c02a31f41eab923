/*
 * Inserts a static call to the runtime Tracer class at the very start of a method body: beginTest
 * with the test id for test methods, and argument-less begin calls for before, before-class and
 * after-class methods. The instructions are prepended to the method's InsnList, leaving the rest
 * of the body untouched.
 */
package shaded.com.parasoft.instrumentation.core.processors.test;

import shaded.org.objectweb.asm.Opcodes;
import shaded.org.objectweb.asm.tree.AbstractInsnNode;
import shaded.org.objectweb.asm.tree.InsnList;
import shaded.org.objectweb.asm.tree.LdcInsnNode;
import shaded.org.objectweb.asm.tree.MethodInsnNode;
import shaded.org.objectweb.asm.tree.MethodNode;

class TestMethodInstrumentator implements ITestInstrumentator.IMethodInstrumentator {
  public void instrumentAfterClass(MethodNode methodNode){
    instrumentMethod(methodNode, new MethodInsnNode(Opcodes.INVOKESTATIC, "shaded/com/parasoft/jtest/runtime/Tracer", "beginAfterClass", "()V", false));
  }
  
  public void instrumentBeforeClass(MethodNode methodNode) {
    instrumentMethod(methodNode, new MethodInsnNode(Opcodes.INVOKESTATIC, "shaded/com/parasoft/jtest/runtime/Tracer", "beginBeforeClass", "()V", false));
  }
  
  public void instrumentBeforeMethod(MethodNode methodNode) {
    instrumentMethod(methodNode, new MethodInsnNode(Opcodes.INVOKESTATIC, "shaded/com/parasoft/jtest/runtime/Tracer", "beginBefore", "()V", false));
  }
  
  public void instrumentTestMethod(MethodNode methodNode, String sTestId) {
    // LDC pushes the id string and beginTest(String) pops it, so the stack is back to its prior
    // depth before the original first instruction runs.
    instrumentMethod(methodNode, new LdcInsnNode(sTestId), new MethodInsnNode(Opcodes.INVOKESTATIC, "shaded/com/parasoft/jtest/runtime/Tracer", "beginTest", "(Ljava/lang/String;)V", false));
  }

  private static void instrumentMethod(MethodNode methodNode, AbstractInsnNode... insList) {
    InsnList beginList = new InsnList();
    
    for (AbstractInsnNode abstractInsnNode : insList) {
      beginList.add(abstractInsnNode);  
    }
    
    // Building a separate list first keeps the given order; insert puts the whole list ahead of
    // the first instruction, so repeated calls on one method stack up with the newest first.
    methodNode.instructions.insert(beginList);
  }
}
