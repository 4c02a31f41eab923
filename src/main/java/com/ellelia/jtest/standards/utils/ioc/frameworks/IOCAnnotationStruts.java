/*
 * Sets up the annotation-injection checks from preference keys ending in ".struts", such as
 * "jtest.injected.field.annotations.struts"; the superclass does all matching and tracing.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

/**
 * @see {@link IIOCAnnotationInject}
 * @see {@link IOCAbstractAnnotationInject}
 */
public class IOCAnnotationStruts extends IOCAbstractAnnotationInject {
  private static final String _STRUTS_PROPERTIES_SUFFIX = "struts";

  public IOCAnnotationStruts(IJtestApplicationContext context) {
    super(context, _STRUTS_PROPERTIES_SUFFIX);
  }
}
