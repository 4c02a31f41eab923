/*
 * Shared names pairing JDK class names with synthetic field names for handlers, session start and
 * end, a sequence number and the tracer. Each class appears in dotted form and in slash-separated
 * internal form. The tracer's internal name is derived with replace, so its two forms cannot drift
 * apart.
 */
package com.ellelia.jtest.instrumentation.core.internal.api;

public interface IInstrumentationConstants {
	
	String SYSTEM_CLASS_NAME = "java.util.UnknownFormatFlagsException";
	String SYSTEM_CLASS_NAME_INTERNAL = "java/util/UnknownFormatFlagsException";
	String SYSTEM_CLASS_FIELD_NAME = "__coverage_handler";
	
	String END_SESSION_HANDLER = "__endsession_handler";
	String END_SESSION_CLASS = "java.rmi.StubNotFoundException";
	String END_SESSION_CLASS_INTERNAL = "java/rmi/StubNotFoundException";
	String START_SESSION_HANDLER = "__startsession_handler";
	String START_SESSION_CLASS = "java.rmi.dgc.VMID";
	String START_SESSION_CLASS_INTERNAL = "java/rmi/dgc/VMID";

	String SEQUENCE_NUMBER_CLASS = "java.util.EmptyStackException";
	String SEQUENCE_NUMBER_CLASS_INTERNAL = "java/util/EmptyStackException";
	String SEQUENCE_NUMBER_FIELD_NAME = "__sequenceNumber";
	
	String TRACER_HANDLER_CLASS = "java.util.IllegalFormatFlagsException";
	String TRACER_HANDLER_CLASS_INTERNAL = TRACER_HANDLER_CLASS.replace('.', '/');
	String TRACER_FIELD_NAME = "__$jtest_tracer";
	
	String OBJECT_DESC = "Ljava/lang/Object;";

}
