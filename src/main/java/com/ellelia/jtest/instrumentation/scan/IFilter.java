package com.ellelia.jtest.instrumentation.scan;

import java.io.File;

/**
 * The filter interface that is intended for use in conjunction with {@link com.ellelia.jtest.instrumentation.scan.Scanner Scanner}.
 */
public interface IFilter {

    /**
     * Checks whether the supplied file matches (or meets, or passes) the acceptance criteria.
     *
     * @param file
     *            the file to check
     * @return true if the file is acceptable, false otherwise
     */
    boolean isAccepted(File file);
}
