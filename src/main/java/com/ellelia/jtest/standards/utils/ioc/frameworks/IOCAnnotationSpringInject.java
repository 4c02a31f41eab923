/*
 * Sets up the annotation-injection checks from preference keys ending in ".spring", such as
 * "jtest.injected.field.annotations.spring"; the superclass does all matching and tracing.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

/**
 * @see {@link IIOCAnnotationInject}
 * @see {@link IOCAbstractAnnotationInject}
 */
public class IOCAnnotationSpringInject extends IOCAbstractAnnotationInject {
  private static final String _SPRING_PROPERTIES_SUFFIX = "spring";

  public IOCAnnotationSpringInject(IJtestApplicationContext context) {
    super(context, _SPRING_PROPERTIES_SUFFIX);
  }
}
