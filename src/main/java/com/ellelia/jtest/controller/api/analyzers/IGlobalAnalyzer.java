package com.ellelia.jtest.controller.api.analyzers;

/**
 * All classes that perform analyzers on other classes
 * are marked with this interface.
 */
public interface IGlobalAnalyzer {
}
