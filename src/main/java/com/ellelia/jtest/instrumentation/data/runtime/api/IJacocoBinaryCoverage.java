package com.ellelia.jtest.instrumentation.data.runtime.api;

/**
 * A JaCoCo execution data dump (exec format) taken while the tests ran.
 */
public interface IJacocoBinaryCoverage extends IRuntimeEvent
{
  byte[] getBinaryStream();
}
