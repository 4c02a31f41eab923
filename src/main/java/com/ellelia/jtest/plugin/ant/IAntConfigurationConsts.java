package com.ellelia.jtest.plugin.ant;

import com.ellelia.jtest.plugin.api.IPluginConfigurationConsts;

import java.io.File;

public interface IAntConfigurationConsts extends IPluginConfigurationConsts {

	/** Path to a directory where temporary Jtest Ant Plugin files should be created if a specific path is not provided.*/
	public static final String  TEMPDIR         = "tempDir";
	public static final String TEMPDIR_PROPERTY = "jtest.tempDir";
	public static final String  TEMPDIR_DEFAULT = "parasoft";
	
	/** Indicates whether to clean cache files at the end of the session.*/
	public static final String  CLEAN           = "clean";
	public static final String  CLEAN_PROPERTY  = "jtest.clean";
	public static final Boolean CLEAN_DEFAULT   = Boolean.TRUE;

	/**
	 * Built with the platform separator, so it reads .jtest/cache on Unix and .jtest\cache on
	 * Windows.
	 */
	public static final String CLEAN_CACHE_PATH = ".jtest" + File.separator + "cache";
}
