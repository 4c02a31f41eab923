/*
 * Marker subtype of ILanguageElement for file nodes; it adds no methods.
 */
package com.ellelia.jtest.instrumentation.reporter.core.api;

public interface IFile extends ILanguageElement {

}
