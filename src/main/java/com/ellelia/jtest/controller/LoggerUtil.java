package com.ellelia.jtest.controller;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.results.api.IResult;

import java.util.Iterator;

/**
 * Helper methods for logging.
 */
public final class LoggerUtil
{
	public static final String ANALYSERRESULTS_VERBOSE_ENABLED = "jtest.logging.analyserresults.verbose.enabled";

	/**
	 *  This boolean value is set to true, by preference 
	 * - jtest.logging.analyserresults.verbose.enabled
	 */
	private static boolean _bAnalylserResultsVerbose = false;

	/*
	 * Utility cannot be instantiated 
	 */
	private LoggerUtil()
	{
	}

	/*
	 * Save preferences into members
	 */
	public static void initialize( IJtestApplicationContext configuration )
	{
		// Boolean.parseBoolean yields true only for "true" in any case, so a missing or other
		// value turns verbose logging off. Each call overwrites the previous setting.
		_bAnalylserResultsVerbose = Boolean.parseBoolean( configuration.getPreference( ANALYSERRESULTS_VERBOSE_ENABLED ) );
	}

	public static boolean isAnalylserResultsVerbose()
	{
		return _bAnalylserResultsVerbose;
	}

	/**
	 * Dumps the string form of each of the given results to the debug log.
	 */
	public static void dumpAnalyserResults( Iterable<IResult> results )
	{
		// An empty iterable logs nothing; a null one fails here.
		for ( Iterator<IResult> iterator = results.iterator(); iterator.hasNext(); )
		{
			StaticLogger.debug( iterator.next().toString() );
		}
	}
}
