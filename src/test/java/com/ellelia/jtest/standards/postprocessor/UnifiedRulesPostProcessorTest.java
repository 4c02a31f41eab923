package com.ellelia.jtest.standards.postprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.standards.api.checkers.IJtestCodingStandardsViolation;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.api.providers.BuiltinRuleDescriptionProvider;
import com.ellelia.jtest.standards.rules.framework.java.JtestCodingStandardsViolation;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.configuration.rules.RulesService;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A violation of a rule is reported again under the clones of the rule that run with it.
 */
class UnifiedRulesPostProcessorTest {

  private static final String _ANALYZER = "com.ellelia.jtest.standards.checkers.java"; //$NON-NLS-1$

  @TempDir
  Path _dir;

  @AfterEach
  void uninstall() {
    ServiceUtil.setServicesProvider( null );
  }

  @Test
  void aViolationIsCopiedToTheEnabledCloneWithTheSameParametersOnly() throws Exception {
    Path rules = _dir.resolve( "rules.xml" );
    Files.write( rules, ( "<rules>\n"
                        + "  <rule id='NAMING.NM' header='Method names' class='a.NM'><messages><msg index='1' value='Bad name {0}'/></messages></rule>\n"
                        + "  <clone id='NAMING.NM-1' original='NAMING.NM'/>\n"
                        + "  <clone id='NAMING.NM-2' original='NAMING.NM'/>\n"
                        + "</rules>\n" ).getBytes( StandardCharsets.UTF_8 ) );
    Properties configuration = new Properties();
    configuration.setProperty( "NAMING.NM", "true" );
    configuration.setProperty( "NAMING.NM-1", "true" );
    configuration.setProperty( "NAMING.NM-2", "true" );
    // the second clone checks with another expression: it runs on its own
    configuration.setProperty( "NAMING.NM-2.REGULAR_EXPRESSION", "[a-z]+" );
    IResultsServiceContext context = context( configuration );
    TestServiceProvider services = TestServiceProvider.install();
    services.putService( IRuleDescriptionProvider.class, provider( rules.toUri().toURL() ) );
    services.putService( IRulesService.class, new RulesService( context ) );

    UnifiedRulesPostProcessor processor = new UnifiedRulesPostProcessor();
    List<IResult> results = new ArrayList<IResult>();
    results.add( new JtestCodingStandardsViolation( "Bad name Run", new ResultLocation( null, 4, 14, 4, 17 ), "p",
                                                    new HashMap<String, String>(), "NAMING.NM", "java", _ANALYZER ) );
    // behind the licence check of attachProcessor: what it runs once the processor is licensed
    assertTrue( processor.verifyProcessor( context ) );
    List<IResult> processed = processor.process( results, context );

    assertEquals( 2, processed.size() );
    assertEquals( "NAMING.NM-1", ( (IJtestCodingStandardsViolation)processed.get( 0 ) ).getRuleId() );
    assertEquals( "NAMING.NM", ( (IJtestCodingStandardsViolation)processed.get( 1 ) ).getRuleId() );

    // switched off by the test configuration: nothing is copied
    configuration.setProperty( "skipUnifiedRulesFiltering", "true" );
    assertEquals( 1, processor.process( results, context ).size() );
  }

  private static IResultsServiceContext context( Properties configuration ) {
    Properties preferences = new Properties();
    ITestConfiguration testConfiguration = new ITestConfiguration() {

      @Override
      public String getName() {
        return "unified"; //$NON-NLS-1$
      }

      @Override
      public String getConfigurationUrl() {
        return null;
      }

      @Override
      public Properties getProperties() {
        return configuration;
      }
    };
    return new IResultsServiceContext() {

      @Override
      public Properties getPreferences() {
        return preferences;
      }

      @Override
      public ITestConfiguration getTestConfiguration() {
        return testConfiguration;
      }

      @Override
      public void reportSetupResult( ISetupResult result ) {
      }
    };
  }

  private static IRuleDescriptionProvider provider( URL rules ) {
    return new BuiltinRuleDescriptionProvider( _ANALYZER, rules ) {
    };
  }
}
