package com.ellelia.jtest.plugin.api;

import java.util.List;

/**
 * Coverage settings of a build plugin: class patterns of the code and of the tests, and whether coverage is
 * collected at all.
 */
public interface IPluginCoverage {

  boolean isSkip();

  List<String> getIncludes();

  List<String> getExcludes();

  List<String> getTestIncludes();

  List<String> getTestExcludes();
}
