package com.ellelia.jtest.instrumentation.core.api;

import java.io.File;

/**
 * Factory for instrumentators. Production classes and test classes get separate processors built
 * from the same instrumentation data location.
 */
public interface IClassProcessorService
{

    /**
     * Create instrumentator based on parameters. for instrumentation of files
     * 
     * @param instrumentationData
     *        instrumentation data location
     * @return IInstrumentator instance
     */
    public IInstrumentator makeClassProcessor( File instrumentationData );

    /**
     * @param instrumentationData
     *        instrumentation data location
     * @return IInstrumentator instance for instrumentation of test classes
     */
    public IInstrumentator makeTestClassProcessor( File instrumentationData );
}
