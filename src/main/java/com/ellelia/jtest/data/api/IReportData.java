/*
 * Read-only view of one report: its type and its files.
 */
package com.ellelia.jtest.data.api;

import java.util.Set;

public interface IReportData {

  public String getType();
  
  public Set<String> getFiles();

}
