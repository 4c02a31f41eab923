package com.ellelia.jtest.globals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.globals.api.AccessModifier;
import com.ellelia.jtest.globals.api.GlobalsAPI;
import com.ellelia.jtest.globals.api.IGlobalsAPI;
import com.ellelia.jtest.globals.collector.GlobalDataCollector;
import com.ellelia.jtest.globals.collector.GlobalDataHandler;
import com.ellelia.jtest.globals.data.SDFieldUsage;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The globals pre-analysis collects two files, then the rules' GlobalsAPI answers from that data.
 */
public class GlobalsAPITest {

  @TempDir
  File _dir;

  @Test
  void answersUsageAndMaxAccessibilityFromCollectedData() throws Exception {
    File src = new File(_dir, "src/p");
    src.mkdirs();
    File a = write(new File(src, "A.java"), "package p;", "public class A {",
        "  private void unused() { }",
        "  public void helper() { }",
        "  private int count = 1;",
        "  private int mutable = 0;",
        "  public void run() { helper(); mutable = count; }",
        "}");
    File b = write(new File(src, "B.java"), "package p;", "class B {",
        "  void go() { new A().run(); }",
        "}");

    Properties prefs = new Properties();
    prefs.setProperty("jtest.parser.cache.mode", "disabled");
    prefs.setProperty("jtest.global.data.collector.enabled", "true");
    prefs.setProperty("jtest.global.data.dir", new File(_dir, "globals").getAbsolutePath());
    ITestConfigurationServiceContext ctx = new ITestConfigurationServiceContext() {
      public Properties getPreferences() {
        return prefs;
      }

      public ITestConfiguration getTestConfiguration() {
        return null;
      }
    };

    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject(tree, "p", _dir, path -> "UTF-8", null, null, null, null);
    List<String> none = Collections.emptyList();
    IJtestCompilation compilation = new CompilationWrapper("c", "UTF-8", "17",
        List.of(new File(_dir, "src").getAbsolutePath()), none, none, none, none, none,
        List.of(System.getProperty("java.home") + "/lib/jrt-fs.jar"), none, none, none, none, none);
    IParserService parser = new ParserServiceFactory().getService(() -> prefs);

    GlobalDataCollector collector = GlobalDataHandler.getInstance().initialize(ctx, null);
    List<IXCompilationUnit> units = new ArrayList<>();
    for (File file : new File[] { a, b }) {
      IParsedUnitWrapper<IXCompilationUnit> wrapper = parser.getNodeWrapper(new JavaFile(tree, project, project, file, compilation));
      assertTrue(wrapper.isParsedSuccesfully(), () -> String.valueOf(wrapper.getParseException()));
      units.add(wrapper.getParsedUnit());
      collector.collect(wrapper.getParsedUnit());
    }
    collector.postCollect();

    IGlobalsAPI api = new GlobalsAPI();
    IXMethodDeclaration unused = method(units.get(0), "unused");
    IXMethodDeclaration helper = method(units.get(0), "helper");
    IXMethodDeclaration run = method(units.get(0), "run");
    assertFalse(api.isUsed(unused));
    assertTrue(api.isUsed(helper));
    assertTrue(api.isUsed(run));
    // helper is called only inside A, run from B in the same package
    assertEquals(Optional.of(AccessModifier.PRIVATE), api.getMaxAccessibility(helper));
    assertEquals(Optional.of(AccessModifier.PACKAGE_PRIVATE), api.getMaxAccessibility(run));
    assertFalse(AccessModifier.PUBLIC.isLessAccessible(AccessModifier.PRIVATE));
    // count is only read (it could be final), mutable is written outside its initializer
    List<SDFieldUsage> count = api.getFieldUsages(field(units.get(0), "count"));
    assertFalse(count.isEmpty());
    assertTrue(count.stream().allMatch(u -> u.isType(SDFieldUsage.TYPE_READ)));
    assertTrue(api.getFieldUsages(field(units.get(0), "mutable")).stream().anyMatch(u -> !u.isType(SDFieldUsage.TYPE_READ)));
  }

  private static IXMethodDeclaration method(IXCompilationUnit unit, String sName) {
    for (IXASTNode node : unit.findNodes(IXNodeType.METHOD_DECLARATION)) {
      IXMethodDeclaration decl = (IXMethodDeclaration)node;
      if (decl.getName().getIdentifier().equals(sName)) {
        return decl;
      }
    }
    throw new AssertionError("no method " + sName);
  }

  private static IXVariableDeclarationFragment field(IXCompilationUnit unit, String sName) {
    for (IXASTNode node : unit.findNodes(IXNodeType.VARIABLE_DECLARATION_FRAGMENT)) {
      IXVariableDeclarationFragment decl = (IXVariableDeclarationFragment)node;
      if (decl.getName().getIdentifier().equals(sName)) {
        return decl;
      }
    }
    throw new AssertionError("no field " + sName);
  }

  private static File write(File file, String... lines) throws Exception {
    Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    return file;
  }
}
