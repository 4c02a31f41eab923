/*
 * Gives class visitors that add line coverage a shared ASM API level and the per-class data they
 * need: the internal class name, a class number, the highest source line and the runtime coverage
 * handler flag. visit records the class file version before passing the header on. Subclasses
 * supply the added initialisation method and fields.
 */
package com.ellelia.jtest.instrumentation.core.processors.line;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Common base for class visitors that add line coverage instrumentation.
 */
public abstract class AbstractClassInstrumentator extends ClassVisitor {

  /**
   * ASM API level used by every instrumentator built on this base.
   */
  protected static final int API = Opcodes.ASM9;

  protected final String _sInternalClassname;
  protected final int _classNumber;
  protected final int _maxLineNumber;
  /**
   * Stays -1 until visit has run, so subclasses can read the class file version only after the
   * header has been visited.
   */
  protected int _javaVersion = -1;
  protected boolean _bRuntimeCoverageHandler = false;

  public AbstractClassInstrumentator(ClassVisitor cv,
                                     String sInternalClassname,
                                     int classNumber,
                                     int maxLineNumber,
                                     boolean bRuntimeCoverageHandler) {
    super(API, cv);

    _sInternalClassname = sInternalClassname;
    _classNumber = classNumber;
    _maxLineNumber = maxLineNumber;
    // The field starts false, so this ends up equal to the bRuntimeCoverageHandler argument.
    _bRuntimeCoverageHandler = _bRuntimeCoverageHandler || bRuntimeCoverageHandler;
  }

  @Override
  public void visit(final int version, final int access, final String name, final String signature,
                    final String superName, final String[] interfaces) {
    _javaVersion = version;

    super.visit(version, access, name, signature, superName, interfaces);
  }

  protected abstract void addInitMethod();

  protected abstract void addClassFields();
}
