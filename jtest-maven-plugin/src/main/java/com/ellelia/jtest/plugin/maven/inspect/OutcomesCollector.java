/*
 * Gathers the test outcomes of one Maven project from each test plugin, asking the plugins once
 * each in list order, and groups the files by outcome type. The first plugin to report a type
 * fixes that type's place in the result, and a file path reported twice for one type is kept once.
 */
package com.ellelia.jtest.plugin.maven.inspect;

import com.ellelia.jtest.plugin.PluginTestOutcomes;
import com.ellelia.jtest.plugin.TestOutcome;
import com.ellelia.jtest.plugin.api.IPluginTestOutcomes;
import com.ellelia.jtest.plugin.api.ITestPluginSupport;
import com.ellelia.jtest.plugin.maven.LogWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.project.MavenProject;

/**
 * Asks every test plugin for the outcomes of a project and joins them by kind: one entry per kind, holding the
 * files of all plugins of that kind in the order found.
 */
final class OutcomesCollector {

  private OutcomesCollector() {
  }

  static List<IPluginTestOutcomes> collectOutcomes(List<ITestPluginSupport> testPlugins, MavenProject project,
      LogWrapper logger, boolean forceTestReportsImport) {
    // The LinkedHashMap keeps types in first-seen order. For example, junit from one plugin and
    // coverage then junit from the next give two entries: junit first, holding the files of both
    // plugins.
    Map<String, Set<String>> filesByType = new LinkedHashMap<String, Set<String>>();
    for (ITestPluginSupport testPlugin : testPlugins) {
      Set<TestOutcome> outcomes = testPlugin.getOutcomes(project, logger, forceTestReportsImport);
      logger.debug(String.format("%s: %d test outcome(s) from %s", project.getName(), outcomes.size(),
          testPlugin.getPluginId()));
      for (TestOutcome outcome : outcomes) {
        filesByType.computeIfAbsent(outcome.getType(), sType -> new LinkedHashSet<String>())
            .addAll(outcome.getFiles());
      }
    }
    List<IPluginTestOutcomes> result = new ArrayList<IPluginTestOutcomes>(filesByType.size());
    for (Map.Entry<String, Set<String>> entry : filesByType.entrySet()) {
      result.add(new PluginTestOutcomes(entry.getKey(), entry.getValue()));
    }
    return result;
  }
}
