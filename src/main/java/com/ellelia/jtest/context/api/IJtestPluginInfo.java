/*
 * Per-plugin data: a visible class count and a compilation id.
 */
package com.ellelia.jtest.context.api;

public interface IJtestPluginInfo {
  public int getVisibleClassCount();

  public String getCompilationId();
}
