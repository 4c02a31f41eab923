package com.ellelia.jtest.instrumentation.reporter.core.api;

/**
 * Method element whose display name is separate from getName.
 */
public interface IMethod extends ILanguageElement {
    /**
     * @return display name of the method
     */
    String getDisplayName();
}
