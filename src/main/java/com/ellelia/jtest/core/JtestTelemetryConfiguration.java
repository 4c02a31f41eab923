/*
 * Supplies fixed telemetry settings for the Jtest tool and takes its version from the cached
 * CoreHelper lookup.
 */
package com.ellelia.jtest.core;

import com.ellelia.xtest.common.api.telemetry.ITelemetryConfiguration;

import java.util.Map;

public class JtestTelemetryConfiguration implements ITelemetryConfiguration {

    @Override
    public String getInstrumentationKey() {
        return "YOUR_INSTRUMENTATION_KEY";
    }

    @Override
    public String getToolName() {
        return "Jtest";
    }

    @Override
    public String getToolVersion() {
        // Gets the fallback version string when reading the build version fails.
        return CoreHelper.getVersion();
    }

    @Override
    public Map<String, String> getAdditionalEventProperties() {
        return null;
    }
}
