package com.ellelia.jtest.controller.api.telemetry;

import com.ellelia.jtest.common.basic.telemetry.IConfigurationRunData;
import com.ellelia.jtest.common.basic.telemetry.IJtestProjectData;
import com.ellelia.jtest.common.basic.telemetry.IJtestTelemetryEventData;

import java.util.Collection;

/**
 * IJtestTelemetryContext contains all logic responsible for Jtest telemetry
 * metadata collection.
 * 
 */
public interface IJtestTelemetryContext {

	/**
	 * Returns IConfigurationRunData corresponding to the IJtestTelemetryContext.
	 * 
	 * @return IConfigurationRunData
	 */
	IConfigurationRunData getConfigRunData();

	/**
	 * Adds project metadata to ProjectsData list.
	 * 
	 * @param projectData
	 *        IJtestProjectData instance.
	 */
	void addProjectMetadata(IJtestProjectData projectData);

	/**
	 * Returns collection of one configuration data and number of project data
	 * (each project gets its own).
	 * 
	 * @return Collection<IJtestTelemetryEventData>
	 */
	Collection<IJtestTelemetryEventData> getTelemetryEventsData();

}
