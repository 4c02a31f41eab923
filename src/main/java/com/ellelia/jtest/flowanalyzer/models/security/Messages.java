/*
 * Localized text for the tainted-data factories in this package, held in public static String
 * fields that stay null until the static block below runs on first use of the class. Descriptors
 * often take a TAINTED_* message together with a JavaTaintedDataRule_* one.
 */
package com.ellelia.jtest.flowanalyzer.models.security;

import com.ellelia.xtest.flowanalysis.common.nls.ExternalNLS;

public final class Messages extends ExternalNLS {

  public static String JavaTaintedDataRule_DATA_APACHE_STRUTS_FORMS;
  public static String TAINTED_APACHE_STRUTS_MESSAGE;
  public static String JavaTaintedDataRule_DATA_REMOTE_METHODS;
  public static String JavaTaintedDataRule_NATIVE_DATA;
  public static String TAINTED_NATIVE_DATA_MESSAGE;
  public static String JavaTaintedDataRule_REFLECTION_DATA;
  public static String TAINTED_REFLECTION_MESSAGE;
  public static String TAINTED_REMOTE_METHODS_PARAM_MESSAGE;
  public static String TAINTED_FILE_MESSAGE;
  public static String TAINTED_PIPE_MESSAGE;
  public static String TAINTED_STREAM_MESSAGE;
  public static String TAINTED_SPRING_HTTP_REQ_MESSAGE;

  public static String SENSITIVE_THROWABLE_MESSAGE;
  public static String SENSITIVE_TOSTRING_MESSAGE;

  private Messages( ) {
  }

  static {
    // Runs during class initialization, before any factory can read a field, and fills every field
    // from the external messages tied to this class.
    initExternalMessages( Messages.class );
  }
}
