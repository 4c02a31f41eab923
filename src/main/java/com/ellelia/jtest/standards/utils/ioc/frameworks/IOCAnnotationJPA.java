/*
 * Sets up the annotation-injection checks from preference keys ending in ".jpa", such as
 * "jtest.injected.field.annotations.jpa"; the superclass does all matching and tracing.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

/**
 * @see {@link IIOCAnnotationInject}
 * @see {@link IOCAbstractAnnotationInject}
 */
public class IOCAnnotationJPA extends IOCAbstractAnnotationInject {
  private static final String _JPA_PROPERTIES_SUFFIX = "jpa";

  public IOCAnnotationJPA(IJtestApplicationContext context) {
    super(context, _JPA_PROPERTIES_SUFFIX);
  }
}
