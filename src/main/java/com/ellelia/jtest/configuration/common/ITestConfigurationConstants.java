/*
 * Defines string property keys for three injection settings (method, field and parameter), each
 * under a current name and an older name. Two helpers return each group as a list in that same
 * order.
 */
package com.ellelia.jtest.configuration.common;

import java.util.Arrays;
import java.util.List;

public interface ITestConfigurationConstants {

  /**
   * The three current keys share one dotted prefix, while the deprecated keys below use a
   * different prefix.
   */
  public static final String         INJECTED_METHOD_ANN_PROPERTY            = "com.ellelia.jtest.ioc.method.annotations";                                                                 //$NON-NLS-1$

  public static final String         INJECTED_FIELD_ANN_PROPERTY             = "com.ellelia.jtest.ioc.field.annotations";                                                                  //$NON-NLS-1$

  public static final String         INJECTED_PARAM_ANN_PROPERTY             = "com.ellelia.jtest.ioc.parameter.annotations";                                                              //$NON-NLS-1$

  /**
   * Deprecated property definitions - new names - @see #INJECTED_METHOD_ANN_PROPERTY
   */
  public static final String         INJECTED_METHOD_ANN_PROPERTY_DEPRECATED = "jtest.static.injected.method.annotations";                                                                  //$NON-NLS-1$

  public static final String         INJECTED_FIELD_ANN_PROPERTY_DEPRECATED  = "jtest.static.injected.field.annotations";                                                                   //$NON-NLS-1$

  public static final String         INJECTED_PARAM_ANN_PROPERTY_DEPRECATED  = "jtest.static.injected.parameter.annotations";                                                               //$NON-NLS-1$

  /**
   * Arrays.asList returns a fixed-size list backed by a fresh array on each call, so callers may
   * replace elements, but add or remove throws UnsupportedOperationException.
   */
  static public List<String> getIOCAnnotationsAsList() {
    return Arrays.asList( new String[]{
      INJECTED_METHOD_ANN_PROPERTY,
      INJECTED_FIELD_ANN_PROPERTY,
      INJECTED_PARAM_ANN_PROPERTY,
    } );
  }

  /**
   * The order matches the current-key list, so the same index names the same kind in both lists;
   * for example, index 1 is the field key in each.
   */
  static public List<String> getDeprecatedIOCAnnotationsAsList() {
    return Arrays.asList( new String[]{
      INJECTED_METHOD_ANN_PROPERTY_DEPRECATED,
      INJECTED_FIELD_ANN_PROPERTY_DEPRECATED,
      INJECTED_PARAM_ANN_PROPERTY_DEPRECATED,
    } );
  }
}
