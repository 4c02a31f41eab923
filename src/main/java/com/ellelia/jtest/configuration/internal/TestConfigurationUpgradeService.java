/*
 * Brings an older test configuration up to date. It copies deprecated settings to their current
 * keys and leaves the old keys in place. It also turns on the standards and metrics flags when
 * they are unset. The public method handles the JUnit setting itself, hands the unit-test and
 * coverage settings to a private helper, and returns true if any property was written.
 */
package com.ellelia.jtest.configuration.internal;

import com.ellelia.jtest.configuration.internal.validator.EDeprecatedSettings;
import com.ellelia.jtest.controller.api.configuration.ITestConfigurationConstants;
import com.ellelia.xtest.configuration.api.ITestConfigurationsUpgradeService;

import java.util.Properties;

public class TestConfigurationUpgradeService implements ITestConfigurationsUpgradeService {

  public static final String TRUE_VALUE = "true"; //$NON-NLS-1$

  /**
   * Copy deprecated settings to their current equivalents and enable
   * standards and metrics when not set.
   * 
   * @see ITestConfigurationsUpgradeService#performUpgrade(Properties)
   */
  public boolean performUpgrade(Properties configuration) {
    boolean bWasChanged = false;

    // The deprecated JUnit value seeds two settings, its current key and the coverage flag, each
    // only when unset. For example, an old JUnit value of false with neither key present sets both
    // to false.
    if (configuration.containsKey(EDeprecatedSettings.DEPRECATED_JUNIT.deprecatedKey)) {
      String sValue = configuration.getProperty(EDeprecatedSettings.DEPRECATED_JUNIT.deprecatedKey);
      if (!configuration.containsKey(EDeprecatedSettings.DEPRECATED_JUNIT.currentKey)) {
        configuration.setProperty(EDeprecatedSettings.DEPRECATED_JUNIT.currentKey, sValue);
        bWasChanged = true;
      }
      if (!configuration.containsKey(ITestConfigurationConstants.COVERAGE_ENABLED_FLAG)) {
        configuration.setProperty(ITestConfigurationConstants.COVERAGE_ENABLED_FLAG, sValue);
        bWasChanged = true;
      }
    }

    // The helper is always called before the ternary, so each upgrade runs even after an earlier
    // step reported a change.
    bWasChanged = performUpgrade(EDeprecatedSettings.DEPRECATED_UNITTEST_ENABLED, configuration) ? true : bWasChanged;
    bWasChanged = performUpgrade(EDeprecatedSettings.DEPRECATED_COVERAGE_ENABLED, configuration) ? true : bWasChanged;

    // Missing standards and metrics flags default to the string true.
    if (!configuration.containsKey(ITestConfigurationConstants.STANDARDS_ENABLED_FLAG)) {
      configuration.setProperty(ITestConfigurationConstants.STANDARDS_ENABLED_FLAG, TRUE_VALUE);
      bWasChanged = true;
    }

    if (!configuration.containsKey(ITestConfigurationConstants.METRICS_ENABLED_FLAG)) {
      configuration.setProperty(ITestConfigurationConstants.METRICS_ENABLED_FLAG, TRUE_VALUE);
      bWasChanged = true;
    }

    return bWasChanged;
  }

  /**
   * Copies only when the deprecated key exists and the current key does not, so an explicit
   * current value always wins.
   */
  private boolean performUpgrade(EDeprecatedSettings deprecatedSettings, Properties configuration) {
    if (configuration.containsKey(deprecatedSettings.deprecatedKey)
        && !configuration.containsKey(deprecatedSettings.currentKey)) {
      configuration.setProperty(deprecatedSettings.currentKey,
          configuration.getProperty(deprecatedSettings.deprecatedKey));
      return true;
    }
    return false;
  }
}
