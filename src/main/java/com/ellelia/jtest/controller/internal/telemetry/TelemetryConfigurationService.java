/*
 * Supplies telemetry settings by returning a fixed instrumentation key constant and reading the
 * tool name and version from the shared JtestControllerInfo instance on each call.
 */
package com.ellelia.jtest.controller.internal.telemetry;

import com.ellelia.jtest.controller.internal.JtestControllerInfo;
import com.ellelia.xtest.common.api.telemetry.ITelemetryConfiguration;

import java.util.Map;

public class TelemetryConfigurationService implements ITelemetryConfiguration {
    static final String _JTEST_INSTRUMENTATION_KEY = "<INSTRUMENTATION_KEY>";

    @Override
    public String getInstrumentationKey() {
        return _JTEST_INSTRUMENTATION_KEY;
    }

    @Override
    public String getToolName() {
        return JtestControllerInfo.INSTANCE.getDisplayName();
    }

    @Override
    public String getToolVersion() {
        return JtestControllerInfo.INSTANCE.getVersion();
    }

    @Override
    public Map<String, String> getAdditionalEventProperties() {
        // Gives null, not an empty map, so callers must handle null themselves.
        return null;
    }
}
