/*
 * Collects telemetry for one run: one configuration-run record created at construction, plus
 * project records added one at a time, merged into a single event list on request.
 */
package com.ellelia.jtest.controller.api.telemetry;

import com.ellelia.jtest.common.basic.telemetry.ConfigurationRunData;
import com.ellelia.jtest.common.basic.telemetry.IConfigurationRunData;
import com.ellelia.jtest.common.basic.telemetry.IJtestProjectData;
import com.ellelia.jtest.common.basic.telemetry.IJtestTelemetryEventData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JtestTelemetryContext implements IJtestTelemetryContext {

	private final IConfigurationRunData _configurationRunData;
	/**
	 * An ArrayList, so project records keep the order they were added in, and repeats are kept as
	 * separate entries.
	 */
	private final Collection<IJtestProjectData> _projectsData;

	public JtestTelemetryContext() {
		_configurationRunData = new ConfigurationRunData();
		_projectsData = new ArrayList<IJtestProjectData>();
	}

	@Override
	public IConfigurationRunData getConfigRunData() {
		return _configurationRunData;
	}

	@Override
	public void addProjectMetadata(IJtestProjectData projectData) {
		_projectsData.add(projectData);
	}

	@Override
	public Collection<IJtestTelemetryEventData> getTelemetryEventsData() {
		// Builds a fresh list on each call, with the configuration record first and then the
		// projects in added order; two added projects yield three entries.
		List<IJtestTelemetryEventData> eventData = new ArrayList<IJtestTelemetryEventData>();
		eventData.add(_configurationRunData);
		eventData.addAll(_projectsData);
		return eventData;
	}

}
