/*
 * Declares the message keys used by the setup problems; the static block hands this class to
 * initMessages when it is first initialized, before any field is read.
 */
package com.ellelia.jtest.execution.unittests.results;

import com.ellelia.xtest.common.nls.NLS;

@SuppressWarnings("nls")
public final class Messages extends NLS {

    public static String JUNIT_WAS_NOT_ABLE;
    public static String CANNOT_FOUND_SOURCE_FILES;
    public static String CANNOT_FOUND_IN_EXPECTED_DIRECTORY;

    static {
        initMessages(Messages.class);
    }

    private Messages() {
    }

}
