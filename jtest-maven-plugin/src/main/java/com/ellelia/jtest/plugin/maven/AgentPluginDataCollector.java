/*
 * Gathers diagnostic data for one run of the agent goal: the number of class files visible on the
 * project's compile and test classpaths, plus any exceptions recorded along the way. The base
 * class receives the build directory and the names jtest, agent-plugin.json and agent-plugin.log,
 * and recorded exceptions are sent to the Maven log through the two overrides.
 */
package com.ellelia.jtest.plugin.maven;

import com.ellelia.jtest.data.impl.ModifiableJtestPluginData;
import com.ellelia.jtest.plugin.AbstractPluginDataCollector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.project.MavenProject;

public class AgentPluginDataCollector extends AbstractPluginDataCollector {

   private final MavenProject _project;
   private final LogWrapper _logger;

   public AgentPluginDataCollector(MavenProject project, LogWrapper logger) {
      // The Maven build output directory, usually target, is the base location passed to the
      // parent collector.
      super(Paths.get(project.getBuild().getDirectory()).toFile(), "jtest", "agent-plugin.json", "agent-plugin.log");
      _project = project;
      _logger = logger;
   }

   /**
    * Counts class files found in the given class path entries. Entries that do not exist
    * and jar files are skipped.
    *
    * @param paths class path entries.
    * @return number of visible classes for the given paths.
    */
   @SuppressWarnings("resource")
   protected int getVisibleClassCount(List<String> paths) {
      int iVisibleClassCount = 0;
      // Duplicate entries are counted once. Missing paths are dropped, and so are non-directory
      // entries whose names end in ".jar", checked case-sensitively. Other plain files pass, and
      // Files.find then visits just that file.
      List<Path> classPaths = paths.stream().distinct() //
         .map(pathName -> Paths.get(pathName)).filter(path -> path.toFile().exists()
            && (path.toFile().isDirectory() || !path.toFile().getName().endsWith(".jar"))) //
         .collect(Collectors.toList());

      for (Path classpath : classPaths) {
         // Walks to unlimited depth, counting regular files whose lowercased name ends in
         // ".class". An IOException on one entry is recorded, and the totals from the other
         // entries are still returned.
         try (Stream<Path> fileStream = Files.find(classpath, Integer.MAX_VALUE, (filePath, fileAttr) -> fileAttr
            .isRegularFile() && filePath.toFile().getName().toLowerCase().endsWith(".class"))) {
            iVisibleClassCount += fileStream.count();
         } catch (IOException e) {
            addException(e);
         }
      }

      return iVisibleClassCount;
   }

   @Override
   protected List<ModifiableJtestPluginData> getPluginData() {
      LinkedList<ModifiableJtestPluginData> lPluginData = new LinkedList<>();

      try {
         // If compile classpath resolution fails, the test entry is not added either; if only the
         // test resolution fails, the compile entry is kept.
         lPluginData.add(//
            new ModifiableJtestPluginData("default-compile", getVisibleClassCount(_project.getCompileClasspathElements())));

         lPluginData.add(
            new ModifiableJtestPluginData("default-testCompile", getVisibleClassCount(_project.getTestClasspathElements())));
      } catch (DependencyResolutionRequiredException e) {
         addException(e);
      }

      return lPluginData;
   }

   @Override
   protected void logWarnToBuildSystemLogger(Exception exception) {
      _logger.warn(exception);
   }

   @Override
   protected void logDebugToBuildSystemLogger(Exception exception) {
      _logger.debug(exception);
   }

}
