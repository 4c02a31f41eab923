/*
 * Supplies fixed telemetry settings naming the tool Jtest, and reads its version from the build
 * constants lazily on first request.
 */
package com.ellelia.jtest.tiacmd.license;

import com.ellelia.jtest.common.basic.constants.BuildConsts;
import com.ellelia.xtest.common.api.telemetry.ITelemetryConfiguration;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginTelemetryConfiguration implements ITelemetryConfiguration {

  private static final Logger _LOGGER = LoggerFactory
      .getLogger(PluginTelemetryConfiguration.class);

  private String _sVersion = null;

  @Override
  public String getInstrumentationKey() {
    return "YOUR_INSTRUMENTATION_KEY";
  }

  @Override
  public Map<String, String> getAdditionalEventProperties() {
    return null;
  }

  @Override
  public String getToolName() {
    return "Jtest";
  }

  @Override
  public String getToolVersion() {
    // The version is cached after the first successful read; after a failed read it stays null, so
    // the next call retries.
    if (_sVersion == null) {
      try {
        _sVersion = BuildConsts.getVersion();
      } catch (IOException exc) {
        _LOGGER.error(exc.getMessage());
      }
    }

    // Falls back to a fixed version string when the build version could not be read.
    return _sVersion == null ? "10.0.0" : _sVersion;
  }
}
