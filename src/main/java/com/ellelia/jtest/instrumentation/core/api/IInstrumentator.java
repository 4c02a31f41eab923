package com.ellelia.jtest.instrumentation.core.api;

/**
 * processClass may return null, as CoreInstrumentator does for interfaces and for configurations
 * without instrumentation.
 */
public interface IInstrumentator
{
    /**
     * Finish work
     */
    public void finish();

    /**
     * Verify that object is ready to work
     * 
     * @return true if the object is ready
     */
    public boolean init();

    /**
     * Process class and return instrumented bytecode
     * 
     * @param originalBytecode
     * @param classId
     * @return instrumented bytecode
     */
    public byte[] processClass( byte[] originalBytecode, int classId ) throws TransformationException;

}
