/*
 * Declares read-only accessors a standalone Jtest plugin exposes for its run settings, such as
 * configuration, data, filters, resources, reporting flags, command-line properties and temp
 * directory.
 */
package com.ellelia.jtest.plugin.api;

import java.util.Map;
import java.util.Set;

/**
 * Common interface for all Jtest plugins using standalone process execution.
 */
public interface IJtestPlugin {

	String getConfig();

	String getData();

	String getDataUpdate();

	String getInclude();

	String[] getIncludes();

	String getHome();

	String getExclude();

	String[] getExcludes();

	/**
	 * Boxed Boolean getters like this may return null, so callers that unbox them must handle that
	 * case.
	 */
	Boolean getSkip();

	Set<String> getIgnoredCompilationIds();

	String[] getSettingsList();

	String getReport();

	Boolean getPublish();

	String getSettings();

	String[] getResources();

	String getResource();

	Boolean getFail();

	Boolean getShowDetails();

	Boolean getShowSettings();

	Map<String, String> getCmdProperties();

	String getTempDir();

	Boolean getMonitor();
}
