package com.ellelia.jtest.controller.api.run;

import java.io.File;
import java.util.List;

/**
 * <p>
 * Provides access to data from previous test runs.
 * </p>
 */
public interface ITestingSessionHistory {
	
	/**
	 * Adds a test outcome file path to the history.
	 *
	 * @param testOutcomeFile
	 *          test outcome file to add
	 */
	void addTestOutcomeFile(File testOutcomeFile);
	
	/**
	 * Returns an array of test outcome files for previous test runs.
   *
	 * @return test outcome files
	 */
	File[] getTestOutcomeFiles();

	/**
	 * Sets history of earlier settings.
	 *
	 * @param settingsHistory testing session settings.
	 */
	public void setSettingsHistory(List<String> settingsHistory);
	
	/**
	 * Gets history of earlier settings.
	 *
	 * @return history of earlier settings.
	 */
	public String[] getSettingsHistory();

	/**
	 * Sets {@code true} to enable metrics collection.
	 * 
	 * @param metricsEnabled when {@code true} metrics collection will be enabled.
	 */
	public void setMetricsEnabled(boolean metricsEnabled);
	
	/**
	 * Verifies if metrics collection is enabled.
	 *
	 * @return option to enable metric.
	 */
	public boolean isMetricsEnabled();

	/**
	 * Sets count of enabled metrics.
	 * 
	 * @param enabledMetricsAmount count of enabled metrics.
	 */
	public void setEnabledMetricsAmount(int enabledMetricsAmount);

	/**
	 * Returns count of enabled metrics.
	 *
	 * @return count of enabled metrics.
	 */
	public int getEnabledMetricsAmount();

	/**
	 * Sets database path prefix.
	 * 
	 * @param databasePathPrefix database path prefix.
	 */
	public void setDatabasePathPrefix(String databasePathPrefix);

	/**
	 * Returns database path prefix.
	 *
	 * @return database path prefix.
	 */
	public String getDatabasePathPrefix();
}
