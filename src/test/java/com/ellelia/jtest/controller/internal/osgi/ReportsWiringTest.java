package com.ellelia.jtest.controller.internal.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.components.cli.ViolationsScopeDecorator;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.internal.preanalyser.PreAnalysisHandler;
import com.ellelia.jtest.duplremover.DuplRemover;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.duplremover.indexer.IResultIndexer;
import com.ellelia.jtest.reporter.text.TextReporter;
import com.ellelia.jtest.scope.authorship.AuthorshipDecorator;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.ProgressMonitorUtil;
import com.ellelia.xtest.results.api.IResultPostProcessorService;
import com.ellelia.xtest.results.api.IResultReporterService;
import com.ellelia.xtest.scope.api.authorship.IAuthorshipComputer;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The reports and result post-processors as the start registers them (the services of {@link JtestServices} in
 * the embedded framework), and the <code>@author</code> processor called for the units that the pre-analysis
 * parses. What runs after the licence check is called directly.
 */
class ReportsWiringTest {

  private static final File _PROJECT = new File("src/test/resources/reports/project").getAbsoluteFile(); //$NON-NLS-1$

  private static Framework _framework;

  @BeforeAll
  static void startFramework() throws Exception {
    Map<String, String> configuration = new HashMap<>();
    configuration.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("jtest-osgi-reports").toString()); //$NON-NLS-1$
    configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
    _framework = new FrameworkFactory().newFramework(configuration);
    _framework.init();
    ServiceUtil.setServicesProvider(new FrameworkServicesProvider(_framework.getBundleContext()));
    JtestServices.register(_framework.getBundleContext());
  }

  @AfterAll
  static void stopFramework() throws Exception {
    ServiceUtil.setServicesProvider(null);
    _framework.stop();
    _framework.waitForStop(10000);
  }

  @Test
  void theReporterAndThePostProcessorsAreRegistered() {
    Properties prefs = new Properties();
    List<IResultPostProcessorService> processors = ServiceUtil.getServices(IResultPostProcessorService.class);
    assertTrue(processors.stream().anyMatch(DuplRemover.class::isInstance), processors.toString());
    assertTrue(processors.stream().anyMatch(ViolationsScopeDecorator.class::isInstance), processors.toString());
    assertTrue(processors.stream().anyMatch(AuthorshipDecorator.class::isInstance), processors.toString());
    assertNotNull(ServiceUtil.getService(IResultIndexer.class));
    List<IResultReporterService> reporters = ServiceUtil.getServices(IResultReporterService.class, () -> prefs);
    assertTrue(reporters.stream().anyMatch(TextReporter.class::isInstance), reporters.toString());
  }

  @Test
  void thePreAnalysisHandsEachParsedUnitToTheAuthorProcessor() throws Exception {
    Properties prefs = new Properties();
    prefs.setProperty("jtest.parser.cache.mode", "disabled"); //$NON-NLS-1$ //$NON-NLS-2$
    IJtestApplicationContext context = (IJtestApplicationContext) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { IJtestApplicationContext.class }, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getPreference": //$NON-NLS-1$
              return prefs.getProperty((String) args[0]);
            case "getPreferences": //$NON-NLS-1$
              return prefs;
            case "hashCode": //$NON-NLS-1$
              return System.identityHashCode(proxy);
            case "equals": //$NON-NLS-1$
              return proxy == args[0];
            default:
              return null;
          }
        });
    Assumptions.assumeTrue(ServiceUtil.getService(IParserService.class, context) != null, "the parser service is not in the build yet"); //$NON-NLS-1$
    JavaFile file = javaFile();

    new PreAnalysisHandler(context).process(Collections.<ITestableInput>singletonList(file), ProgressMonitorUtil.nonNull(null));

    IAuthorshipComputer computer = ServiceUtil.getService(IAuthorshipComputer.class, context);
    assertEquals("John Doe", computer.lastAuthor(file, 17)); //$NON-NLS-1$
    assertEquals("Jane Roe", computer.lastAuthor(file)); //$NON-NLS-1$
  }

  private static JavaFile javaFile() {
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject(tree, "ledger", _PROJECT, path -> "UTF-8", null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
    File sourceRoot = new File(_PROJECT, "src/main/java"); //$NON-NLS-1$
    List<String> none = Collections.emptyList();
    IJtestCompilation compilation = new CompilationWrapper("c", "UTF-8", "17", List.of(sourceRoot.getPath()), none, none, none, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      none, none, List.of(System.getProperty("java.home") + "/lib/jrt-fs.jar"), none, none, none, none, none); //$NON-NLS-1$ //$NON-NLS-2$
    return new JavaFile(tree, project, project, new File(sourceRoot, "com/example/Ledger.java"), compilation); //$NON-NLS-1$
  }
}
