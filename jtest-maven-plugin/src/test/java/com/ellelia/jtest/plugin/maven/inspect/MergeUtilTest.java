/*
 * Checks MergeUtil on three in-memory projects and one library. Each project gets a single
 * compilation whose binary path is its classes folder and whose classpath starts as an empty,
 * modifiable list. Merging starts for c, b and a in that order, with one shared resolved set, so b
 * and a are completed inside c's recursion and their own calls return at once. A test compilation
 * is then merged into a's list.
 */
package com.ellelia.jtest.plugin.maven.inspect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellelia.jtest.plugin.PluginCompilation;
import com.ellelia.jtest.plugin.api.IPluginCompilation;
import com.ellelia.jtest.plugin.maven.LogWrapper;
import com.ellelia.jtest.plugin.maven.naming.DefaultNamingCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.model.Dependency;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;

/**
 * The reactor merge: c depends on b, b on a (and on a library outside the reactor); whatever order the projects
 * come in, c's classpath ends with the class folders of both, and test compilations join their project.
 */
class MergeUtilTest {

  @Test
  void classFoldersOfReactorDependenciesJoinTheClasspathTransitively() {
    BuildArtifact a = artifact("a");
    BuildArtifact b = artifact("b");
    BuildArtifact c = artifact("c");
    // lib is made from a Dependency and has no entry in compilations, so the merge skips it as
    // outside the reactor.
    BuildArtifact lib = new BuildArtifact(dependency("lib"));
    Map<BuildArtifact, List<IPluginCompilation>> compilations = new HashMap<>();
    compilations.put(a, list(compilation("a", "default-compile")));
    compilations.put(b, list(compilation("b", "default-compile")));
    compilations.put(c, list(compilation("c", "default-compile")));
    Map<BuildArtifact, List<BuildArtifact>> dependencies = new HashMap<>();
    dependencies.put(c, List.of(b));
    // b lists lib before a. lib adds nothing, so b's classpath becomes just a's classes.
    dependencies.put(b, List.of(lib, a));
    dependencies.put(a, List.of());

    // One set shared by all three calls makes each project complete once, however many times it is
    // reached.
    Set<BuildArtifact> resolved = new HashSet<>();
    for (BuildArtifact artifact : List.of(c, b, a)) {
      MergeUtil.mergeCompilationsClasspathsTransitively(resolved, artifact, compilations, dependencies);
    }

    // Trace: c visits b, b visits a, which has no dependencies and gains nothing. b gets bin(a). c
    // then collects b's binary path and b's now-completed classpath, giving bin(b) then bin(a) in
    // insertion order.
    assertEquals(List.of(bin("b"), bin("a")), compilations.get(c).get(0).getClasspath());
    assertEquals(List.of(bin("a")), compilations.get(b).get(0).getClasspath());
    assertEquals(List.of(), compilations.get(a).get(0).getClasspath());

    Map<BuildArtifact, List<IPluginCompilation>> testCompilations = new HashMap<>();
    testCompilations.put(a, list(compilation("a", "default-testCompile")));
    MergeUtil.mergeTestCompilations(compilations, testCompilations, new LogWrapper(new SystemStreamLog()));
    // The test compilation is appended after a's own, into the same list object, because a already
    // has an entry.
    assertEquals(List.of("default-compile", "default-testCompile"),
        compilations.get(a).stream().map(IPluginCompilation::getId).toList());
  }

  private static String bin(String sName) {
    // getAbsolutePath puts the binary path and the expected strings into the same platform form,
    // e.g. /r/a/classes on Unix.
    return new File("/r/" + sName + "/classes").getAbsolutePath();
  }

  private static IPluginCompilation compilation(String sName, String sId) {
    List<String> none = Collections.emptyList();
    // Each compilation gets one source folder and, as binary path, the folder bin() names. Its
    // classpath is a new empty ArrayList, and the other path lists are empty.
    return new PluginCompilation(sId, "UTF-8", "17", List.of("/r/" + sName + "/src"), none, none, none, none,
        List.of(bin(sName)), new ArrayList<>(), none, false);
  }

  private static List<IPluginCompilation> list(IPluginCompilation compilation) {
    // Modifiable, since mergeTestCompilations appends to the lists it finds.
    return new ArrayList<>(List.of(compilation));
  }

  private static Dependency dependency(String sName) {
    Dependency dependency = new Dependency();
    dependency.setGroupId("g");
    dependency.setArtifactId(sName);
    dependency.setVersion("1");
    return dependency;
  }

  private static BuildArtifact artifact(String sName) {
    MavenProject project = new MavenProject();
    project.setGroupId("g");
    project.setArtifactId(sName);
    project.setVersion("1");
    // The project's coordinates are passed through DefaultNamingCreator, as the inspection does.
    return new BuildArtifact(new DefaultNamingCreator(), project);
  }
}
