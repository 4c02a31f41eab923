/*
 * Reads the three annotation lists from the test configuration's properties under fixed keys with
 * no suffix, rather than from suffixed preference keys, and reports the scheme id "Custom
 * Annotations".
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.utils.ITestConfigurationConstants;

import java.util.Properties;

/**
 * @see {@link IIOCAnnotationInject}
 * @see {@link IOCAbstractAnnotationInject}
 * @see {@link ITestConfigurationConstants}
 */
public class IOCAnnotationCustom extends IOCAbstractAnnotationInject {
  private static final String _IOCSCHEME_ID = "Custom Annotations";

  /**
   * The implicit no-argument superclass constructor runs first and sets the follower options; a
   * missing key leaves that list as the empty default.
   */
  public IOCAnnotationCustom(IJtestApplicationContext context) {
    Properties exemplingPreferences = context.getTestConfiguration().getProperties();
    final String meth_annotations = exemplingPreferences.getProperty(ITestConfigurationConstants.INJECTED_METH_ANN_PROPERTY);
    final String field_annotations = exemplingPreferences.getProperty(ITestConfigurationConstants.INJECTED_FIELD_ANN_PROPERTY);
    final String param_annonations = exemplingPreferences.getProperty(ITestConfigurationConstants.INJECTED_PARAM_ANN_PROPERTY);

    if (meth_annotations != null) {
      _injectedMethod = meth_annotations.split(",");
    }

    if (field_annotations != null) {
      _injectedField = field_annotations.split(",");
    }
    if (param_annonations != null) {
      _injectedParameter = param_annonations.split(",");
    }
  }

  public String getId() {
    return _IOCSCHEME_ID;
  }

}
