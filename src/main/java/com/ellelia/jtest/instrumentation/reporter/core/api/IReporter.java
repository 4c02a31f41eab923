package com.ellelia.jtest.instrumentation.reporter.core.api;

import javax.annotation.Nonnull;

/**
 * Interface for report generator.
 */
public interface IReporter {
    /**
     * Initialization part of this reporter.
     *
     * @return true if initialization was done correct
     */
    public boolean init();

    /**
     * The method called to register elements passed to the output.
     *
     * @param element coverage element
     */
    public void report(@Nonnull ILanguageElement element);

    /**
     * Finish phase after reporting the results
     */
    public void finish();
}
