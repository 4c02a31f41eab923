/*
 * Restricts static rule analysis to property and manifest file inputs, and blocks global rules
 * while the global analyzer switch is off. Preferences are built from the application context
 * through createPreferences and read back through getPreferences, so createPreferences must run
 * before canBeEnabled is called.
 */
package com.ellelia.jtest.standards.checkers.prop.internal.osgi;

import com.ellelia.jtest.context.api.IManifestFile;
import com.ellelia.jtest.context.api.IPropertyFile;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.api.rules.IJtestRule;
import com.ellelia.jtest.standards.checkers.AbstractSingleTypeAnalyzer;
import com.ellelia.jtest.standards.checkers.prop.configuration.PropAnalysisPreferences;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.xtest.common.api.ITestableInput;

/**
 * The properties rules analyzer implementation.
 */
class PropertiesRulesAnalyzerService extends AbstractSingleTypeAnalyzer {

  /**
   * Stays null until createPreferences runs, and canBeEnabled dereferences it without a check.
   */
  private PropAnalysisPreferences _preferences = null;

  protected PropertiesRulesAnalyzerService(IJtestApplicationContext ctx) {
    super(PropsAnalyzerInfo.getInstance(), ctx);
  }

  protected void createPreferences(IJtestApplicationContext context) {
    _preferences = new PropAnalysisPreferences(context);
  }

  @Override
  protected PropAnalysisPreferences getPreferences() {
    return _preferences;
  }

  /*
   * Check input type is IPropertyFile or IManifestFile.
   */
  @Override
  protected boolean isTestableAccepted(ITestableInput it) {
    // The superclass must accept the input first; if it refuses, a property or manifest file is
    // still refused.
    if (super.isTestableAccepted(it)) {
      if (it instanceof IPropertyFile || it instanceof IManifestFile) {
        return true;
      }
    }
    return false;
  }

  /*
   * Global checkers cannot be enabled
   * when the global preference switch is off.
   */
  protected boolean canBeEnabled(IJtestRule rule) {
    // For example, with the switch off an IGlobalRule gives false, while a non-global rule is
    // allowed whatever the switch says.
    if (!getPreferences().isGlobalAnalyzerEnabled() && (rule instanceof IGlobalRule)) {
      return false;
    }
    return true;
  }
}
