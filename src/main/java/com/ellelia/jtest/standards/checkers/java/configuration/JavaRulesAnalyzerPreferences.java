/*
 * Binds the shared static-rules preference handling to the Java rules analyzer by handing the
 * fixed "java" prefix to the base class.
 */
package com.ellelia.jtest.standards.checkers.java.configuration;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.configuration.StaticRulesAnalyzerPreferences;

/**
 * Class for handling the Java rules analyzer preferences.
 */
public class JavaRulesAnalyzerPreferences extends StaticRulesAnalyzerPreferences {

  public JavaRulesAnalyzerPreferences(IJtestApplicationContext context) {
    // Every instance passes this same constant prefix, whatever the context.
    super(context, IJavaRulesAnalyzerConstants.PREFIX);
  }
}
