/*
 * Holds NLS message strings, which the static block has NLS fill into the public static fields.
 */
package com.ellelia.jtest.standards.postprocessor;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Export NLS messages.
 */
public final class Messages extends NLS {

	static {
		NLS.initMessages(Messages.class);
	}
	private Messages() {}

	public static String POSTPROCESSOR_NAME;

}
