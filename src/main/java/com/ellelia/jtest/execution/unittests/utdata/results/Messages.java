/*
 * Localized message strings for the results package, registered by passing this class to
 * initMessages when the class first loads.
 */
package com.ellelia.jtest.execution.unittests.utdata.results;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Локализованные сообщения пакета результатов
 */
@SuppressWarnings({"AccessStaticViaInstance"})
public final class Messages extends NLS {
    static {
        initMessages(Messages.class);
    }

    private Messages() {
    }

    public static String UNRESOLVABLE_STACKTRACE;

}
