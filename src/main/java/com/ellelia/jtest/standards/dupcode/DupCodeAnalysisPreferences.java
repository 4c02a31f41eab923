/*
 * Creates the preferences for duplicate-code analysis by passing the application context and the
 * fixed key "dupcode" to the static rules analyzer preferences.
 */
package com.ellelia.jtest.standards.dupcode;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.configuration.StaticRulesAnalyzerPreferences;

public class DupCodeAnalysisPreferences extends StaticRulesAnalyzerPreferences {
   public DupCodeAnalysisPreferences(IJtestApplicationContext context) {
      super(context, "dupcode");
   }
}
