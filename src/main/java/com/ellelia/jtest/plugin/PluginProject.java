/*
 * Builds plugin project data by passing name, test outcomes, compilations, location, generator
 * details and optional extras to ProjectData, with test outcomes placed before compilations in the
 * parent call.
 */
package com.ellelia.jtest.plugin;

import com.ellelia.jtest.common.util.FileUtil;
import com.ellelia.jtest.data.api.ICompilationData;
import com.ellelia.jtest.data.impl.ProjectData;
import com.ellelia.jtest.data.impl.ProjectExtrasData;
import com.ellelia.jtest.plugin.api.IPluginTestOutcomes;

import java.util.Set;

public class PluginProject extends ProjectData {

  public PluginProject(final String sName, Set<ICompilationData> compilations, final String location,
      Set<IPluginTestOutcomes> testoutcomes, final String sGeneratedBy, String sGeneratorVersion) {
    // Extras are passed as null, and the wider constructor below also accepts sets of any
    // ICompilationData subtype.
    this(sName, compilations, location, testoutcomes, sGeneratedBy, sGeneratorVersion, null);
  }

  public PluginProject(final String sName, Set<? extends ICompilationData> compilations, final String location,
      Set<IPluginTestOutcomes> testoutcomes, final String sGeneratedBy, String sGeneratorVersion,
      ProjectExtrasData extras) {
    // The location is canonicalized before storing, and "1.2" is passed for every project
    // regardless of the arguments.
    super(sName, testoutcomes, compilations, FileUtil.toCanonicalPath(location), "1.2", sGeneratedBy, sGeneratorVersion,
        extras);
  }

}
