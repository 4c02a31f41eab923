package com.ellelia.jtest.data.impl;

/**
 * One entry of the agent plugin's JSON, as read back: the compilation it was collected for and the number of
 * classes visible on that compilation's classpath.
 */
public class ModifiableJtestPluginData {

  private String compilation_id;
  private int visible_class_count;

  public String getCompilationId() {
    return compilation_id;
  }

  public int getVisibleClassCount() {
    return visible_class_count;
  }
}
