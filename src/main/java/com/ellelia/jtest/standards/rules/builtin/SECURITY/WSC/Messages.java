/*
 * Declares the public static message fields FIELD and VARIABLE and passes the class to
 * NLS.initMessages in a static initializer. That initializer runs once, when the class is loaded,
 * and the private constructor prevents instances.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS {
	public static String FIELD;
	public static String VARIABLE;

	static {
		NLS.initMessages(Messages.class);
	}

	private Messages() {
	}
}
