/*
 * Holds the configuration that instrumentator implementations share, and offers a system-property
 * check for skipping coverage. It also provides a do-nothing implementation that hands every class
 * back unchanged.
 */
package com.ellelia.jtest.instrumentation.core.main;

import com.ellelia.jtest.instrumentation.core.api.IInstrumentator;
import com.ellelia.jtest.instrumentation.core.api.TransformationException;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;

import javax.annotation.Nonnull;

public abstract class AbstractInstrumentator implements IInstrumentator {

    @Nonnull
    final protected InstrumentationConfiguration _configuration;

    /**
     * Creates instance of Instrumentator for requested configuration.
     * 
     * @param configuration instrumentation configuration
     */
    AbstractInstrumentator(@Nonnull InstrumentationConfiguration configuration) {
        _configuration = configuration;
    }

    @Nonnull
    public InstrumentationConfiguration getConfiguration() {
        return _configuration;
    }

    protected static boolean skipCoverage() {
        // True only when the property RUNTIME.JTEST.COVERAGE.SKIP equals "true" in any letter
        // case; an unset property yields null, which equalsIgnoreCase treats as no match, so the
        // result is false.
        return Boolean.TRUE.toString().equalsIgnoreCase(System.getProperty("RUNTIME.JTEST.COVERAGE.SKIP"));
    }

    /**
    Instrumentator that will not do anything. Use when you do not want to do anything (NullObject)
     */
    public static class BlankInstrumentator extends AbstractInstrumentator {
        BlankInstrumentator(@Nonnull InstrumentationConfiguration configuration) {
            super(configuration);
        }

        @Override
        public void finish() {}

        @Override
        public boolean init() {
            return false;
        }

        @Override
        public byte[] processClass(byte[] clazz, int classNameHash) throws TransformationException {
            // Returns the very array it was given, and classNameHash is ignored, so callers get
            // back exactly the bytes they passed in.
            return clazz;
        }
    }

}
