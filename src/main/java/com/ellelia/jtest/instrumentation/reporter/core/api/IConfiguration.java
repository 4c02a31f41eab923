package com.ellelia.jtest.instrumentation.reporter.core.api;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * General configuration interface.
 */
public interface IConfiguration {
    /**
     * List containing runtime data files
     *
     * @return Iterator object
     */
    @Nonnull
    Iterator<File> getRuntimeDataFiles();

    /**
     * Map containing files with static data e.g. bytecodes. Each element of the map is a pair
     * (File containing static instrumentation data, the corresponding javac encoding).
     *
     * @return map object
     */
    @Nonnull
    Map<File, String> getStaticDataFiles();

    /**
     * The service context.
     *
     * @return context object
     */
    @Nonnull
    IParasoftServiceContext getContext();
}
