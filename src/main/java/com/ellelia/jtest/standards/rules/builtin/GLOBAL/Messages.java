/*
 * Declares static string fields for message text, which the static initializer passes to
 * NLS.initMessages when the class loads.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS {
	public static String DESCRIPTION;
	public static String FILE_PATTERN;
	public static String XPATH_EXPRESSION;
	public static String CLASS;
	public static String SUPERCLASS;

	static{
		// initialize resource bundle
		NLS.initMessages( Messages.class );
	}

	private Messages() {}
}
