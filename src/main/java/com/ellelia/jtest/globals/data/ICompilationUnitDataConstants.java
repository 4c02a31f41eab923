package com.ellelia.jtest.globals.data;

public interface ICompilationUnitDataConstants {

	/**
	 * Compilation unit path
	 */
	public static final String META_PATH = "path";
	/**
	 * Compilation unit last modification time 
	 */
	public static final String META_LAST_MODIFIED = "lastModified";
}
