package com.ellelia.jtest.plugin.api;

import com.ellelia.jtest.data.api.IReportData;

/**
 * The test outcomes of one kind that a build plugin hands to the data JSON (JUnit reports, coverage metadata,
 * runtime coverage, test-listener data, agent settings).
 */
public interface IPluginTestOutcomes extends IReportData {
}
