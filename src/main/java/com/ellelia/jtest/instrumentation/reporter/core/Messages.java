/*
 * Declares message string fields, which the static initializer passes to NLS.initMessages for
 * loading.
 */
package com.ellelia.jtest.instrumentation.reporter.core;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS {

    private Messages() {
    }

    static {
        NLS.initMessages(Messages.class);
    }

    public static String READING_FILE;
    public static String DataTypeExceptionMessage;
}
