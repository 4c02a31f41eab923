package com.ellelia.jtest.standards.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ellelia.jtest.configuration.JtestApplicationContext;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.standards.metrics.analyzer.MetricValue;
import com.ellelia.jtest.standards.metrics.analyzer.internal.osgi.MetricsAnalyzerFactory;
import com.ellelia.jtest.standards.metrics.analyzer.internal.osgi.MetricsAnalyzerService;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.common.console.StdoutConsoleService;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Three metrics computed by the metrics analyzer on a small sample, behind the licence check.
 */
class MetricsTryTest {

  @AfterEach
  void uninstall() {
    ServiceUtil.setServicesProvider( null );
  }

  @Test
  void enabledMetricsGiveTheHandCountedValuesOfTheMethod() throws Exception {
    Properties prefs = new Properties();
    prefs.setProperty( "jtest.installdir", new File( "install" ).getAbsolutePath() );
    prefs.setProperty( "jtest.parser.cache.mode", "disabled" );
    Properties tc = new Properties();
    tc.setProperty( "jtest.standards.metrics.enabled", "true" );
    for( String sMetric : new String[] { "METRIC.CC", "METRIC.NOPAR", "METRIC.NOPLIM" } ) {
      tc.setProperty( sMetric, "true" );
    }
    ITestConfiguration config = new ITestConfiguration() {
      public String getName() { return "try"; }
      public String getConfigurationUrl() { return "builtin://try"; }
      public Properties getProperties() { return tc; }
    };
    JtestApplicationContext context = new JtestApplicationContext( prefs, new Properties(), config );
    IParserService parser = new ParserServiceFactory().getService( () -> prefs );
    TestServiceProvider services = TestServiceProvider.install();
    services.putService( IParserService.class, parser );

    MetricsAnalyzerService analyzer = (MetricsAnalyzerService)new MetricsAnalyzerFactory().getService( context );
    // the licence stand-in refuses: the estimators are chosen, the analyzer stays off
    assertFalse( analyzer.isEnabled( context, new StdoutConsoleService.StdoutConsole( "try" ) ) );

    File dir = new File( "src/test/resources/metrics" ).getAbsoluteFile();
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject( tree, "p", dir, path -> "UTF-8", null, null, null, null );
    List<String> none = Collections.emptyList();
    CompilationWrapper compilation = new CompilationWrapper( "c", "UTF-8", "17", List.of( dir.getPath() ), none, none, none,
        none, none, List.of( System.getProperty( "java.home" ) + "/lib/jrt-fs.jar" ), none, none, none, none, none );
    JavaFile file = new JavaFile( tree, project, project, new File( dir, "p/Sample.java" ), compilation );

    List<String> found = new ArrayList<String>();
    for( IResult result : analyzer.processUnit( parser.getNodeWrapper( file ) ) ) {
      MetricValue<?> value = (MetricValue<?>)result;
      found.add( value.getMetricId() + ":" + value.getItemName() + "=" + value.getValue() );
    }
    // pick: one if and one for give 3; three parameters; lines 4 to 12 give 9 physical lines
    Collections.sort( found );
    assertEquals( List.of( "METRIC.CC:pick(int,int,int)=3", "METRIC.NOPAR:pick(int,int,int)=3", "METRIC.NOPLIM:pick(int,int,int)=9" ),
        found );
  }
}
