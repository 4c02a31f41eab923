/*
 * Holds message strings as public static fields. The static initializer passes the class to
 * NLS.initMessages once, when the class is first initialized, before any field is read.
 */
package com.ellelia.jtest.components.uicli.quickfix;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS
{
	public static String ExtractCodeUtil_CODE_IS_TOO_LONG;

	public static String ExtractCodeUtil_CODE_RANGE_IS_INVALID;

	public static String ExtractCodeUtil_CANNOT_CALCULATE_SCOPE;

	public static String RulePromptsProvider_UNABLE_TO_GET_PROMPT;

	static
	{
		NLS.initMessages(Messages.class);
	}

	private Messages()
	{
	}
}
