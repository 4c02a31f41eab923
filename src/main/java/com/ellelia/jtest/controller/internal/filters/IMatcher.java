package com.ellelia.jtest.controller.internal.filters;

/**
 * Matches paths against the patterns added to it.
 */
interface IMatcher {

  void addPattern(String sPattern);

  boolean matches(String sPath);
}
