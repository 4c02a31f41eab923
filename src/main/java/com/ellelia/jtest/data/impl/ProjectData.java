/*
 * Describes one project: its name and location, sets of report and compilation data, generator
 * details and optional extras. The constructor cleans its inputs through NotNullData, so strings
 * and sets are never null, while extras may stay null. The set getters hand out fresh copies typed
 * as the API interfaces. Set equality, and therefore equals and hashCode here, depends on the
 * equals and hashCode of the stored TestReportsData and CompilationData elements.
 */
package com.ellelia.jtest.data.impl;

import com.ellelia.jtest.common.basic.constants.BuildConsts;
import com.ellelia.jtest.data.api.ICompilationData;
import com.ellelia.jtest.data.api.IDataConsts;
import com.ellelia.jtest.data.api.IProjectData;
import com.ellelia.jtest.data.api.IReportData;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ProjectData extends NotNullData implements IProjectData {
  
  private final String name; 
  private final String location; 
  /**
   * Fixed to the classpath project type for every instance.
   */
  private final String type = IDataConsts.TYPE_CLASSPATH_PROJECT; 
  private final String build_id;
  private final String schema_version;
  private Set<TestReportsData> testoutcomes = new HashSet<TestReportsData>();
  private Set<CompilationData> compilations = new HashSet<CompilationData>();
  private String generated_by;
  private String generator_version;
  private ProjectExtrasData extras;
  
  /**
   * Delegates with null extras, so getExtras returns null for objects built this way.
   */
  public ProjectData(String sName, Set lReports, Set lCompilations, String sLocation, String sSchemaVersion, String sGeneratedBy, String sGeneratorVersion) {
    this(sName, lReports, lCompilations, sLocation, sSchemaVersion, sGeneratedBy, sGeneratorVersion, null);
  }

  /**
   * The raw Set parameters are stored without any check of element type; they are expected to hold
   * TestReportsData and CompilationData.
   */
  public ProjectData(String sName, Set lReports, Set lCompilations, String sLocation, String sSchemaVersion, String sGeneratedBy, String sGeneratorVersion, ProjectExtrasData extras) {
    this.name = notNull(sName);
    this.compilations = notNull(lCompilations);
    this.testoutcomes = notNull(lReports);
    this.location = notNull(sLocation);
    // The build id comes from the build constants rather than from any argument, so it reflects
    // the running tool.
    this.build_id = BuildConsts.getToolFeatureId();
    this.schema_version = notNull(sSchemaVersion);
    this.generated_by = notNull(sGeneratedBy);
    this.generator_version = notNull(sGeneratorVersion);
    this.extras = extras;
  }

  @Override
  public String getBuildId() {
    return this.build_id;
  }

  @Override
  public Set<ICompilationData> getCompilations() {
    // Copies into a new HashSet, so callers cannot add to or remove from this project's set,
    // though the element objects themselves are shared.
    return compilations==null?Collections.<ICompilationData>emptySet():new HashSet<ICompilationData>(compilations);
  }

  @Override
  public String getLocation() {
    return this.location;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public Set<IReportData> getReports() {
    return testoutcomes==null?Collections.<IReportData>emptySet():new HashSet<IReportData>(testoutcomes);
  }

  @Override
  public String getSchemeVersion() {
    return this.schema_version;
  }
  
  @Override
  public String getGeneratedBy() {
    return generated_by;
  }
  
  @Override
  public String getGeneratorVersion() {
    return generator_version;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ProjectData)) {
      return false;
    }
    ProjectData pData = (ProjectData) obj;
    // Compares location, name, type, reports, the generator fields and compilations. build_id,
    // schema_version and extras are left out, matching hashCode.
    if (!this.location.equals(pData.location) || ! this.name.equals(pData.name) || ! this.type.equals(pData.type)) {
      return false;
    }
    if (!this.testoutcomes.equals(pData.testoutcomes) || !this.generated_by.equals(pData.generated_by) || !this.generator_version.equals(pData.generator_version)) {
      return false;
    }
    if (!this.compilations.equals(pData.compilations)){
      return false;
    }
    return true;
  }


  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{name,location,type,testoutcomes,compilations, generated_by, generator_version});
  }

  @Override
  public ProjectExtrasData getExtras() {
    return extras;
  }
}
