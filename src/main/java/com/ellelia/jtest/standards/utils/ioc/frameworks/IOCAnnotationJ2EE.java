/*
 * Sets up the annotation-injection checks from preference keys ending in ".j2ee", such as
 * "jtest.injected.field.annotations.j2ee"; the superclass does all matching and tracing.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

/**
 * @see {@link IIOCAnnotationInject}
 * @see {@link IOCAbstractAnnotationInject}
 */
public class IOCAnnotationJ2EE extends IOCAbstractAnnotationInject {
  private static final String _J2EE_PROPERTIES_SUFFIX = "j2ee";

  public IOCAnnotationJ2EE(IJtestApplicationContext context) {
    super(context, _J2EE_PROPERTIES_SUFFIX);
  }
}
