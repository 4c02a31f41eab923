package com.ellelia.jtest.plugin;

import com.ellelia.jtest.data.impl.TestReportsData;
import com.ellelia.jtest.plugin.api.IPluginTestOutcomes;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The test outcomes of one kind of a project, as written to the data JSON ("type" and "files").
 */
public class PluginTestOutcomes extends TestReportsData implements IPluginTestOutcomes {

  public PluginTestOutcomes(String sType, Set<String> files) {
    super(sType, new LinkedHashSet<String>(files));
  }
}
