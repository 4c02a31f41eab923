/*
 * Types the top of the merged element tree that the merge methods return; it adds nothing.
 */
package com.ellelia.jtest.instrumentation.reporter.core.api;

public interface IRoot extends ILanguageElement {

}
