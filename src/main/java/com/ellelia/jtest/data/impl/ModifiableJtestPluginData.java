package com.ellelia.jtest.data.impl;

import com.google.gson.Gson;

/**
 * One entry of the agent plugin's JSON, as read back: the compilation it was collected for and the number of
 * classes visible on that compilation's classpath.
 */
public class ModifiableJtestPluginData {

  private String compilation_id;
  private int visible_class_count;

  public ModifiableJtestPluginData(String sCompilationId, int iVisibleClassCount) {
    compilation_id = sCompilationId;
    visible_class_count = iVisibleClassCount;
  }

  public String getCompilationId() {
    return compilation_id;
  }

  public int getVisibleClassCount() {
    return visible_class_count;
  }

  /**
   * @return this entry as the JSON object that the agent plugin's JSON holds (the form read back above)
   */
  public String toJson() throws IllegalAccessException {
    return new Gson().toJson(this);
  }
}
