/*
 * Builds application contexts from the sample data JSON through ConfigurationService, then uses
 * ContextProviderService to derive the testing context, the classpath and setup problems. The
 * scope helper runs the include, exclude and resource filters, keeps those the settings enable and
 * returns the sorted names of the files that pass. Tests cover the unfiltered scope, a data update
 * that sets the main classpath, missing classpath jars reported per compilation, and narrowing by
 * -exclude and -resource.
 */
package com.ellelia.jtest.controller.internal.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellelia.jtest.configuration.internal.osgi.ConfigurationService;
import com.ellelia.jtest.context.ContextProviderService;
import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IPath;
import com.ellelia.jtest.context.api.ITestingContext;
import com.ellelia.jtest.controller.api.configuration.EArgToProperty;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.util.problems.DependencySetupProblem;
import com.ellelia.xtest.common.api.ITestableInput;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The testing context built from the sample's data JSON, and the input scope that -resource, -include and
 * -exclude narrow (what the controller computes after the licence check).
 */
class TestingContextTest {

  /**
   * Base settings shared by all tests, followed by key/value pairs in alternating order; an odd
   * count fails with ArrayIndexOutOfBoundsException on the missing value, and a later pair
   * replaces an earlier value such as the jtest.data default.
   */
  private static IJtestApplicationContext context(String... asKeysAndValues) {
    Properties settings = new Properties();
    settings.setProperty("jtest.installdir", new File("install").getAbsolutePath());
    settings.setProperty("jtest.data", new File("src/test/resources/sample/sample.json").getAbsolutePath());
    settings.setProperty("jtest.supported.javaversion", "17");
    for (int i = 0; i < asKeysAndValues.length; i += 2) {
      settings.setProperty(asKeysAndValues[i], asKeysAndValues[i + 1]);
    }
    return new ConfigurationService().getConfiguration(settings, new Properties(), null);
  }

  @SuppressWarnings("rawtypes")
  private static TreeSet<String> scope(IJtestApplicationContext context) throws Exception {
    // A fresh testing context is built on each call, so the helper works on any context made by
    // context().
    ITestingContext testingContext = new ContextProviderService().getTestingContext(context);
    List<IExcludeFilter> filters = new ArrayList<>();
    for (AbstractFilter<IFile> filter : List.of(new IncludeFilter(), new ExcludeFilter(), new ResourceFilter())) {
      // A filter joins the list only when init on this context reports it enabled, so filters the
      // settings leave off narrow nothing.
      if (filter.init(context).isEnabled()) {
        filters.add(filter);
      }
    }
    TreeSet<String> names = new TreeSet<>();
    for (ITestableInput input : testingContext.getFilteredFiles(filters)) {
      // The inputs are cast to IFile to read their names; the TreeSet sorts them and drops
      // duplicate names.
      names.add(((IFile)input).getName());
    }
    return names;
  }

  @Test
  void sampleDataGivesItsProjectAndSourceFiles() throws Exception {
    IJtestApplicationContext context = context();
    ITestingContext testingContext = new ContextProviderService().getTestingContext(context);
    assertEquals(List.of("sample"),
        testingContext.getProjects().stream().map(IJtestProject::getProjectName).collect(Collectors.toList()));
    // With no filters enabled, the scope is the sample's three source files.
    assertEquals(new TreeSet<>(List.of("Account.java", "Bank.java", "Strings.java")), scope(context));
  }

  @Test
  void dataUpdateSetsEveryClasspathEntry() throws Exception {
    String sEtc = new File("install/etc").getCanonicalPath();
    String sRules = new File("install/rules").getCanonicalPath();
    IJtestApplicationContext context = context("jtest.data.update",
        EArgToProperty.encodeMultiplePart("main.classpath.set=" + sEtc + "," + sRules, ","));
    TreeSet<String> classpath = new ContextProviderService().getClasspath(context).stream()
        .map(IPath::toOsString).collect(Collectors.toCollection(TreeSet::new));
    assertEquals(new TreeSet<>(List.of(sEtc, sRules)), classpath);
  }

  @Test
  void eachCompilationReportsOnlyItsOwnMissingClasspathEntries(@TempDir Path dir) throws Exception {
    // Three placeholders take the compilation id, its one source path and its one classpath entry;
    // the other paths stay empty.
    String sCompilation = "{ \"id\": \"%s\", \"sourcepath\": [ \"%s\" ], \"resourcepath\": [], \"includes\": [], " //$NON-NLS-1$
        + "\"excludes\": [], \"tests\": [], \"binarypath\": [], \"classpath\": [ \"%s\" ], \"bootpath\": [], " //$NON-NLS-1$
        + "\"encoding\": \"UTF-8\", \"sourcelevel\": \"17\" }"; //$NON-NLS-1$
    String sSources = new File("src/test/resources/sample/project/src/main/java").getAbsolutePath();
    // Neither jar is ever created, so each compilation has exactly one missing classpath entry.
    String sMainJar = dir.resolve("main.jar").toString();
    String sTestJar = dir.resolve("test.jar").toString();
    Path data = Files.write(dir.resolve("two.json"), ("{ \"type\": \"classpath_project\", \"name\": \"two\", \"location\": \"" //$NON-NLS-1$
        + new File("src/test/resources/sample/project").getAbsolutePath() + "\", \"compilations\": [ " //$NON-NLS-1$
        + String.format(sCompilation, "main", sSources, sMainJar) + ", " //$NON-NLS-1$
        + String.format(sCompilation, "test", sSources, sTestJar) + " ] }").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
    IJtestApplicationContext context = context("jtest.data", data.toString());
    // Building the testing context is what records the setup problems on the application context.
    new ContextProviderService().getTestingContext(context);
    // Each DependencySetupProblem's errors become one string; two one-jar sets prove that main
    // reports only main.jar and test only test.jar, neither the other's.
    assertEquals(new TreeSet<>(List.of("[" + sMainJar + "]", "[" + sTestJar + "]")), //$NON-NLS-1$
        context.getSetupResults().stream().filter(DependencySetupProblem.class::isInstance)
            .map(problem -> List.of(((DependencySetupProblem)problem).getErrors()).toString())
            .collect(Collectors.toCollection(TreeSet::new)));
  }

  @Test
  void excludeAndResourceNarrowTheScope() throws Exception {
    assertEquals(new TreeSet<>(List.of("Account.java", "Bank.java")),
        scope(context("jtest.exclude", "com/example/util/")));
    assertEquals(new TreeSet<>(List.of("Bank.java")),
        scope(context("jtest.resource", "sample/src/main/java/com/example/Bank.java")));
  }
}
