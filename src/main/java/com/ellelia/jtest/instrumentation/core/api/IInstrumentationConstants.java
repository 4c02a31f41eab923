/*
 * Names of classes, fields and descriptors that instrumented bytecode refers to at runtime; each
 * class appears in dotted form and in the slash-separated internal form that bytecode instructions
 * use.
 */
package com.ellelia.jtest.instrumentation.core.api;

/**
 * Defines constants used during instrumentation process.
 */
public interface IInstrumentationConstants
{
    /**
     * ClassInstrumentator writes these class and field names as literals instead of reading these
     * constants, so a change here must be mirrored there.
     */
    public static final String SYSTEM_CLASS_NAME = "java.util.UnknownFormatFlagsException"; //$NON-NLS-1$
    public static final String SYSTEM_CLASS_NAME_INTERNAL = "java/util/UnknownFormatFlagsException"; //$NON-NLS-1$
    public static final String SYSTEM_CLASS_FIELD_NAME = "__coverage_handler"; //$NON-NLS-1$

    public static final String END_SESSION_HANDLER = "__endsession_handler";
    public static final String END_SESSION_CLASS = "java.rmi.StubNotFoundException";
    public static final String END_SESSION_CLASS_INTERNAL = "java/rmi/StubNotFoundException";

    public static final String START_SESSION_HANDLER = "__startsession_handler";
    public static final String START_SESSION_CLASS = "java.rmi.dgc.VMID";
    public static final String START_SESSION_CLASS_INTERNAL = "java/rmi/dgc/VMID";

    public static final String SEQUENCE_NUMBER_CLASS = "java.util.EmptyStackException";
    public static final String SEQUENCE_NUMBER_CLASS_INTERNAL = "java/util/EmptyStackException";
    public static final String SEQUENCE_NUMBER_FIELD_NAME = "__sequenceNumber"; //$NON-NLS-1$
    /**
     * Field descriptor for Object, the type under which the handler field is read.
     */
    public static final String OBJECT_DESC = "Ljava/lang/Object;";
}
