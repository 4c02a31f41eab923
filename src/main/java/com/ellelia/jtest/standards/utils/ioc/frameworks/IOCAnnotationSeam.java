/*
 * Sets up the annotation-injection checks from preference keys ending in ".seam", such as
 * "jtest.injected.field.annotations.seam"; the superclass does all matching and tracing.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

/**
 * @see {@link IIOCAnnotationInject}
 * @see {@link IOCAbstractAnnotationInject}
 */
public class IOCAnnotationSeam extends IOCAbstractAnnotationInject {
  private static final String _SEAM_PROPERTIES_SUFFIX = "seam";

  public IOCAnnotationSeam(IJtestApplicationContext context) {
    super(context, _SEAM_PROPERTIES_SUFFIX);
  }
}
