/*
 * Holds one public constant string that identifies a language tools extension.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder;

public class JavaCodingStandardsFARunnable {
  public static final String LANGUAGE_TOOLS_EXTENSION_ID = "com.ellelia.xtest.flowanalysis.eclipse.core.java";
}
