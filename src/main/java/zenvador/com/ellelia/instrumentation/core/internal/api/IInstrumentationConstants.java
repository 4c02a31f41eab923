/*
 * Shared names used by instrumentation: JDK class names that host handler fields, the names of
 * those fields, a JVM descriptor and the ASM API level. Each class is given in dotted form and in
 * internal slash form, and the two forms must name the same class. All fields are implicitly
 * public static final.
 */
package zenvador.com.parasoft.instrumentation.core.internal.api;

public interface IInstrumentationConstants {

    final String SYSTEM_CLASS_NAME          = "java.util.UnknownFormatFlagsException";
    final String SYSTEM_CLASS_NAME_INTERNAL = "java/util/UnknownFormatFlagsException";
    final String SYSTEM_CLASS_FIELD_NAME    = "__coverage_handler";

    final String END_SESSION_HANDLER = "__endsession_handler";
    final String END_SESSION_CLASS = "java.rmi.StubNotFoundException";
    final String END_SESSION_CLASS_INTERNAL = "java/rmi/StubNotFoundException";
    
    final String START_SESSION_HANDLER = "__startsession_handler";
    final String START_SESSION_CLASS = "java.rmi.dgc.VMID";
    final String START_SESSION_CLASS_INTERNAL = "java/rmi/dgc/VMID";
    
    final String SEQUENCE_NUMBER_CLASS = "java.util.EmptyStackException";
    final String SEQUENCE_NUMBER_CLASS_INTERNAL = "java/util/EmptyStackException";
    final String SEQUENCE_NUMBER_FIELD_NAME = "__sequenceNumber";

	final String TRACER_HANDLER_CLASS          = "java.util.IllegalFormatFlagsException";
	/**
	 * Derived from the dotted name, so the internal form cannot drift from it; for example,
	 * java.util.IllegalFormatFlagsException becomes java/util/IllegalFormatFlagsException.
	 */
	final String TRACER_HANDLER_CLASS_INTERNAL = TRACER_HANDLER_CLASS.replace('.', '/');
	final String OTEL_EXTENSION_COMMUNICATION_FIELD_NAME = "__otelExtensionCommunication";
	final String OTEL_EXTENSION_COMMUNICATION_CLASS = "java.lang.annotation.IncompleteAnnotationException";
	final String TRACER_FIELD_NAME = "__$jtest_tracer";

    final String OBJECT_DESC = "Ljava/lang/Object;";
    // ASM API level 9
    final int DEFAULT_ASM_LEVEL = 589824;

}
