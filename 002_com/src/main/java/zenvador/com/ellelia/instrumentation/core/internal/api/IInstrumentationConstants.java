package zenvador.com.parasoft.instrumentation.core.internal.api;

import zenvador.org.objectweb.asm.Opcodes;

/**
 * Names of JDK classes and fields used as holders for runtime handlers. Each dotted class name and
 * its internal slash form must name the same class.
 */
public interface IInstrumentationConstants {

  /** Name of the system class that holds the coverage handler. */
  public static final String SYSTEM_CLASS_NAME = "java.util.UnknownFormatFlagsException"; //$NON-NLS-1$
  /** Internal name of the system class that holds the coverage handler. */
  public static final String SYSTEM_CLASS_NAME_INTERNAL = "java/util/UnknownFormatFlagsException"; //$NON-NLS-1$
  /** Name of the system class field that holds the coverage handler. */
  public static final String SYSTEM_CLASS_FIELD_NAME = "__coverage_handler"; //$NON-NLS-1$

  /** Name of the system class field that holds the end session handler. */
  public static final String END_SESSION_HANDLER = "__endsession_handler"; //$NON-NLS-1$

  /** Name of the system class that holds the end session method. */
  public static final String END_SESSION_CLASS = "java.rmi.StubNotFoundException"; //$NON-NLS-1$
  /** Internal name of the system class that holds the end session method. */
  public static final String END_SESSION_CLASS_INTERNAL = "java/rmi/StubNotFoundException"; //$NON-NLS-1$

  /** Name of the system class field that holds the start session handler. */
  public static final String START_SESSION_HANDLER = "__startsession_handler"; //$NON-NLS-1$
  /** Name of the system class that holds the start session method. */
  public static final String START_SESSION_CLASS = "java.rmi.dgc.VMID"; //$NON-NLS-1$
  /** Internal name of the system class that holds the start session method. */
  public static final String START_SESSION_CLASS_INTERNAL = "java/rmi/dgc/VMID"; //$NON-NLS-1$

  /** Name of the system class that holds the sequence 1 and 2 handler. */
  public static final String SEQUENCE_NUMBER_CLASS = "java.util.EmptyStackException"; //$NON-NLS-1$
  /** Internal name of the system class that holds the sequence 1 and 2 handler. */
  public static final String SEQUENCE_NUMBER_CLASS_INTERNAL = "java/util/EmptyStackException"; //$NON-NLS-1$
  /** Name of the system class field that holds sequence 1 and 2 handler. */
  public static final String SEQUENCE_NUMBER_FIELD_NAME = "__sequenceNumber"; //$NON-NLS-1$

  public static final String TRACER_HANDLER_CLASS = "java.util.IllegalFormatFlagsException"; //$NON-NLS-1$
  /**
   * Derived from the dotted name so the two always match. For example,
   * java.util.IllegalFormatFlagsException becomes java/util/IllegalFormatFlagsException.
   */
  public static final String TRACER_HANDLER_CLASS_INTERNAL = TRACER_HANDLER_CLASS.replace('.', '/');

  public static final String TRACER_FIELD_NAME = "__$jtest_tracer"; //$NON-NLS-1$

  /**
   * JVM type descriptor for java.lang.Object.
   */
  public static final String OBJECT_DESC = "Ljava/lang/Object;"; //$NON-NLS-1$

  /**
   * ASM9, the level that ClassProbesVisitor passes to ASM too.
   */
  public static final int DEFAULT_ASM_LEVEL = Opcodes.ASM9;
}
