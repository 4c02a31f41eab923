/*
 * Lists the two bytecode markers, synthetic and bridge, that a class or method can carry.
 */
package com.ellelia.jtest.instrumentation.data.api;

public enum BytecodeAttributes
{
  SYNTHETIC,
  BRIDGE;
}
