/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models.security;

import com.ellelia.xtest.flowanalysis.common.nls.ExternalNLS;

/**
 * The legacy texts of the tainted-data categories.
 */
public final class Messages extends ExternalNLS {

  static {
    ExternalNLS.initExternalMessages( Messages.class );
  }

  public static String TaintedDataCategory_TAINTED_DATA_SOURCE_FILES;
  public static String TaintedDataCategory_TAINTED_DATA_SOURCE_PIPES;
  public static String TaintedDataCategory_TAINTED_DATA_SOURCE_STREAMS;
  public static String TaintedDataCategory_TAINTED_DATA_SOURCE_SPRING_HTTP_REQUEST;
  public static String JavaTaintedDataRule_DATA_REMOTE_METHODS_PARAMETER;
  public static String SensitiveData_DATA_RECVD_FROM_TOSTRING;
  public static String SensitiveData_DATA_RECVD_FROM_THROWABLE;
  public static String TaintedDataArrayRule_MessagePattern;
  public static String TaintedDataArrayRule_MessagePattern_1;
  public static String TaintedDataArrayRule_MessagePattern_2;
  public static String TaintedDataArrayRule_MessagePattern_3;

  private Messages() {
  }
}
