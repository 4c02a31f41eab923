package com.ellelia.jtest.standards.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * Metrics computed by the metrics analyzer on a small sample, behind the licence check.
 */
class MetricsTryTest {

  @AfterEach
  void uninstall() {
    ServiceUtil.setServicesProvider( null );
  }

  @Test
  void enabledMetricsGiveTheHandCountedValuesPerFileClassAndMethod() throws Exception {
    // pick: one if and one for give 3, lines 7 to 15 give 9; Sample extends Object and Child extends Sample;
    // LCOM of Sample: total used by add and sum, count by add: |(3/2 - 2) / (1 - 2)| = 0.5; the file has 28 lines
    assertEquals( List.of( "METRIC.CC:add(int)=1", "METRIC.CC:pick(int,int,int)=3", "METRIC.CC:sum()=1", "METRIC.IDOC:Child=2",
        "METRIC.IDOC:Sample=1", "METRIC.LCOM:Child=0.0", "METRIC.LCOM:Sample=0.5", "METRIC.NOPAR:add(int)=1",
        "METRIC.NOPAR:pick(int,int,int)=3", "METRIC.NOPAR:sum()=0", "METRIC.NOPLIF:Sample.java=28", "METRIC.NOPLIM:add(int)=4",
        "METRIC.NOPLIM:pick(int,int,int)=9", "METRIC.NOPLIM:sum()=3" ), metrics( "METRIC.CC", "METRIC.NOPAR", "METRIC.NOPLIM",
            "METRIC.IDOC", "METRIC.LCOM", "METRIC.NOPLIF" ) );
    // jtest.metrics.rules=all enables every metric: the two return statements of pick among them
    assertTrue( metrics( "jtest.metrics.rules=all" ).contains( "METRIC.NORET:pick(int,int,int)=2" ) );
  }

  @Test
  void maintainabilityIndexAveragesTheFractionalHalsteadVolumes() throws Exception {
    // the volumes 41.51, 134.89 and 19.65 average 65.35; cut to 41, 134 and 19 they would average 64.67 and give 121.818
    assertEquals( List.of( "METRIC.MI:Child=171.0", "METRIC.MI:Sample=121.76348488469918" ), metrics( "METRIC.MI" ) );
  }

  private static List<String> metrics( String... asEnabled ) throws Exception {
    Properties prefs = new Properties();
    prefs.setProperty( "jtest.installdir", new File( "install" ).getAbsolutePath() );
    prefs.setProperty( "jtest.parser.cache.mode", "disabled" );
    Properties tc = new Properties();
    tc.setProperty( "jtest.standards.metrics.enabled", "true" );
    for( String sMetric : asEnabled ) {
      String[] as = ( sMetric + "=true" ).split( "=" );
      tc.setProperty( as[0], as[1] );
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
    Collections.sort( found );
    return found;
  }
}
