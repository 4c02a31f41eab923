package com.ellelia.jtest.data.api;

import com.ellelia.jtest.data.impl.ProjectExtrasData;

import java.util.Set;

public interface IProjectData {
  
  public String getName();
  
  public String getLocation();
  
  public String getBuildId();
  
  public String getSchemeVersion();
  
  /**
   * ProjectData returns a new set on each call, so edits to that set do not reach the project.
   */
  public Set<IReportData> getReports();
  
  public Set<ICompilationData> getCompilations();  
  
  public String getGeneratedBy();
  
  public String getGeneratorVersion();

  /**
   * @return the project's extra files, or null when the data JSON names none
   */
  public ProjectExtrasData getExtras();
}
