/*
 * Marker subtype of ILanguageElement for package nodes; it declares no extra methods.
 */
package com.ellelia.jtest.instrumentation.reporter.core.api;

public interface IPackage extends ILanguageElement{

}
