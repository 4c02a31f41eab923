/*
 * Marker subtype of ILanguageElement for project nodes; it declares no extra methods.
 */
package com.ellelia.jtest.instrumentation.reporter.core.api;

public interface IProjectElement extends ILanguageElement {

}
