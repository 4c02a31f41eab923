package com.ellelia.jtest.util.debug;

import java.util.HashSet;

public class VerboseDebug {
	/**
	 * Read once when the class loads. turnOn() can later set it to true, but nothing here sets it
	 * back to false.
	 */
	private static boolean _bON = Boolean.parseBoolean(System.getProperty("verboseDebug"));
	private static HashSet<String> _hsIds = new HashSet<String>();
	private final String _sId;

	/**
	 * <p>
	 * {@link VerboseDebug} ID for rule statistics logging messages.
	 * 
	 */
	public static final String RULE_STATS_LOGGER = "RULE_STATS_LOGGER";

	/**
	 * <p>
	 * {@link VerboseDebug} ID for rule statistics writer messages.
	 * 
	 */
	public static final String RW_LOGGER = "RW_LOGGER";

	/**
	 * <p>
	 * Creates a debug facility for the given ID.
	 * 
	 * <p>
	 * The facility is only enabled when "
	 * <b>
	 * verboseDebug
	 * </b>
	 * " is set to true in jvm properties or when {@link #turnOn()} has been called.
	 * 
	 * @param sId the debug ID checked against the filters
	 */

	public VerboseDebug(String sId) {
		_sId = sId;
	}

	/**
	 * check if this facility is enabled, this can be changed dynamically.
	 * 
	 * @return true is this facility is enabled
	 */
	public boolean isEnabled() {
		return isEnabled(_sId);
	}

	/**
	 * check if a "tag" is enabled.
	 * 
	 * @return true if the tag is enabled
	 */
	public static boolean isEnabled(String sKey) {
		// An empty filter set enables every ID. Once any filter is added, only the listed IDs are
		// enabled. Both cases also need the global switch.
		if (_bON && (_hsIds.isEmpty() || _hsIds.contains(sKey))) {
			return true;
		}
		return false;
	}

	/**
	 * Turns on the debug facility.
	 */
	public static void turnOn() {
		_bON = true;
	}

	public static void addFilter(String sId) {
		// Null or empty IDs are ignored, so they can never narrow the filter set.
		if ((sId == null) || (sId.length() == 0)) {
			return;
		}
		_hsIds.add(sId);
	}

}
