/*
 * Instrumentator that also reports the internal name of its class.
 */
package com.ellelia.jtest.instrumentation.core.api;

public interface IOneClassInstrumentator extends IInstrumentator
{
    String getClassInternalName();

}
