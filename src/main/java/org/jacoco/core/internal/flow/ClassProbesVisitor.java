package org.jacoco.core.internal.flow;

import zenvador.org.objectweb.asm.ClassVisitor;
import zenvador.org.objectweb.asm.Opcodes;

/**
 * Class allows to visit the probes of a single class before any other visit.
 * Counter for probes is incremented while visiting methods of a class.
 * Visitor will receive a total count of probes after {@link ClassVisitor}
 * afterwards standard method visitor for delegating method visit.
 */
public abstract class ClassProbesVisitor extends ClassVisitor {

  /**
   * Default
   */
  public ClassProbesVisitor() {
    // With no delegate, events not handled by a subclass go nowhere.
    this(null);
  }

  /**
   * @param cv
   *          visitor to be used
   */
  public ClassProbesVisitor(ClassVisitor cv) {
    // Fixes the ASM API level at ASM9. ASM rejects visits that need a newer API level.
    super(Opcodes.ASM9, cv);
  }

  /**
   * Narrows the return type so that every method visit yields a probe-aware visitor.
   */
  @Override
  public abstract MethodProbesVisitor visitMethod(int access, String name, 
      String desc, String signature, String[] exceptions);

  /**
   * Visit total count of probes in this class.
   * 
   * @param count
   *          single probe counter for a class. The counter should be
   *          incremented while visiting methods of a class.
   */
  public abstract void visitTotalProbeCount(int count);

}
