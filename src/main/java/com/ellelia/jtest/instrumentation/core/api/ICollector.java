package com.ellelia.jtest.instrumentation.core.api;

import javax.annotation.Nonnull;

/**
 * Defines method that allows to collect data from byte array and returns this data in
 * {@link ICollectedInfo}.
 */
public interface ICollector
{
    /**
     * For given byte array and version of Java returns collected information.
     * 
     * @param classBytes
     *            byte array representing class file
     * @param classVersion
     *            version of Java that will be used for collection.
     * @return collected data
     */
    @Nonnull
    ICollectedInfo collectDataFor( @Nonnull byte[] classBytes, int classVersion );
}
