/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.flowanalysis.common.nls.ExternalNLS;

/**
 * The texts of the flow-analysis rules' violations.
 */
public final class Messages extends ExternalNLS {

  static {
    ExternalNLS.initExternalMessages( Messages.class );
  }

  private Messages() {
  }

  public static String ARGWRITE_MESSAGE_1;
  public static String ARGWRITE_MESSAGE_2;
  public static String ARGWRITE_MESSAGE_3;
  public static String ARGWRITE_POINT;
  public static String BUFFER_EXPOSE_CAUSE;
  public static String BUFFER_EXPOSE_MESSAGE;
  public static String BUFFER_EXPOSE_POINT;
  public static String CANPATH_DEFAULT_CAUSE_MESSAGE;
  public static String CANPATH_DEFAULT_POINT_MESSAGE;
  public static String CANPATH_ERROR_MESSAGE;
  public static String DEREF_MESSAGE;
  public static String EQUALS_METHOD_CAUSE;
  public static String EQUALS_METHOD_NOT_REFLEXIVE;
  public static String EQUALS_METHOD_POINT;
  public static String EQUALS_METHOD_TRUE_ON_NULL;
  public static String FPEXC_CAUSE_MESSAGE;
  public static String FPEXC_ERROR_MESSAGE_1;
  public static String FPEXC_ERROR_MESSAGE_2;
  public static String FPEXC_POINT_MESSAGE;
  public static String InefficientCollectionUsage_ASSERTION_FAILS;
  public static String InefficientCollectionUsage_CAUSED_INITIALIZATION;
  public static String InefficientMapUsage_ASSERTION_FAILS;
  public static String InefficientMapUsage_CAUSED_INITIALIZATION;
  public static String InefficientMapUsage_VALUE;
  public static String InefficientMapUsageRemove_ASSERTION_FAILS;
  public static String InefficientMapUsageRemove_CAUSED_INITIALIZATION;
  public static String METHOD_COLUMN_NAME;
  public static String NPE_ASSERTED;
  public static String NPE_DEREFERENCED;
  public static String NPE_NOT_ACCEPTED;
  public static String NotInitializedInConstructorUsage_EXPLICIT_INIT;
  public static String NotInitializedInConstructorUsage_IMPLICIT_INIT;
  public static String NotInitializedUsage_MESSAGE;
  public static String NotInitializedUsage_SOURCE;
  public static String NotInitializedUsage_USAGE;
  public static String NotInitializedUsage_VALUE;
  public static String PATH_START_POINT;
  public static String PRIVIL_DEFAULT_POINT_MESSAGE;
  public static String PRIVIL_ERROR_MESSAGE;
  public static String REMTMP_DEFAULT_CAUSE_MESSAGE;
  public static String REMTMP_DEFAULT_POINT_MESSAGE;
  public static String REMTMP_ERROR_MESSAGE;
  public static String SIGCLASS_CALL_METHOD_1;
  public static String SIGCLASS_CALL_METHOD_2;
  public static String SSSD_MESSAGE_NOT_SEALED;
  public static String SSSD_MESSAGE_NOT_SIGNED;
  public static String SSSD_MESSAGE_SENSITIVE_TYPE;
  public static String SSSD_POINT;
  public static String TYPE_COLUMN_NAME;
  public static String VALIDATING_METHODS_TABLE_NAME;
  public static String VREADOBJ_C;
  public static String VREADOBJ_P;
  public static String VREADOBJ_V;
  public static String VREADOBJ_CauseMessage;
  public static String VREADOBJ_PointMessage;
  public static String VREADOBJ_ViolationMsgPattern;
  public static String XMLVAL_DEFAULT_POINT_MESSAGE;
  public static String XMLVAL_ERROR_MESSAGE;
}
