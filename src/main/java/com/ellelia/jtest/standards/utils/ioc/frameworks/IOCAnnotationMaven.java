/*
 * Sets up the annotation-injection checks from preference keys ending in ".maven", such as
 * "jtest.injected.field.annotations.maven"; the superclass does all matching and tracing.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

/**
 * @see {@link IIOCAnnotationInject}
 * @see {@link IOCAbstractAnnotationInject}
 */
public class IOCAnnotationMaven extends IOCAbstractAnnotationInject {
  private static final String _MAVEN_PROPERTIES_SUFFIX = "maven";

  public IOCAnnotationMaven(IJtestApplicationContext context) {
    super(context, _MAVEN_PROPERTIES_SUFFIX);
  }
}
