/*
 * Sets up the annotation-injection checks from preference keys ending in ".fxjava", such as
 * "jtest.injected.method.annotations.fxjava"; the superclass does all matching and tracing.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

/**
 * @see {@link IIOCAnnotationInject}
 * @see {@link IOCAbstractAnnotationInject}
 */
public class IOCAnnotationFXJava extends IOCAbstractAnnotationInject {
  private static final String _FXJAVA_PROPERTIES_SUFFIX = "fxjava";

  public IOCAnnotationFXJava(IJtestApplicationContext context) {
    super(context, _FXJAVA_PROPERTIES_SUFFIX);
  }
}
