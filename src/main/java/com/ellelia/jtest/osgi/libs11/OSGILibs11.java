/*
 * Declares a public class with no methods, holding one public string constant.
 */
package com.ellelia.jtest.osgi.libs11;

public class OSGILibs11 {
  /**
   * The four literals are joined at compile time into one constant string.
   */
  public static final String IMPORTANT = "Important: This class is for OSGI environment only"
                                         + "It should not be present in the denpendencies on standard (non OSGI)"
                                         + "- maven/gradle projects"
                                         + "This is a dummy class to be able to detect presence of this bundle in the dependency";
}
