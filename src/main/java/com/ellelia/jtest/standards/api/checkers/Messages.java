/*
 * Declares message fields that are passed to NLS initMessages when the class loads.
 */
package com.ellelia.jtest.standards.api.checkers;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS
{
	private Messages() {}

	static { initMessages(Messages.class); }

	public static String Not_Licensed_Rules_Problem_Title;
}
