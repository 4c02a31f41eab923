/*
 * Names shared by the line instrumentation code for the members it adds to a class; the detector
 * treats a method named by GET_COV_ARRAY_METHOD_NAME as the mark of an already instrumented class.
 */
package shaded.com.parasoft.instrumentation.core.processors.line;

public interface ILineInstrumentationConstants {
	public static final String PER_CLASS_FIELD_NAME = "__class_id";
	public static final String MAX_LINES_FIELD = "__max_lines";
	public static final String GET_COV_ARRAY_METHOD_NAME = "__get_cov_array";
	/**
	 * JVM method descriptor meaning no arguments and a boolean array as the return type.
	 */
	public static final String GET_COV_ARRAY_DESC = "()[Z";
}
