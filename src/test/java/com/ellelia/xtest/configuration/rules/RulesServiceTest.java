/*
 * Checks RulesService, which builds rule descriptions from the rules and mapping XML files of each
 * registered IRuleDescriptionProvider, and which groups the enabled rules of a configuration into
 * unified rules with runs. Each test writes its XML into a temporary directory, registers one
 * provider through TestServiceProvider and reads the descriptions for that provider's analyzer.
 * The first test covers plain rules: id, category, severity, header, extra attributes and the
 * nested body. The second covers clones and mappings, which stand for an original rule, and how
 * enabled clones are split into runs by their parameters.
 */
package com.ellelia.xtest.configuration.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.configuration.api.rules.IClonedRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IMappedRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionBody;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleRun;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.configuration.api.rules.IUnifiedRule;
import com.ellelia.xtest.configuration.api.rules.RuleType;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesServiceTest {

  /**
   * The analyzer id the provider reports; getRules is asked for it by this id.
   */
  private static final String _ANALYZER = "com.ellelia.jtest.standards.checkers.java"; //$NON-NLS-1$

  @TempDir
  Path _dir;

  @AfterEach
  void uninstall() {
    ServiceUtil.setServicesProvider( null );
  }

  @Test
  void rulesServiceGivesTheDescriptionsOfTheRegisteredProvider() throws Exception {
    URL rules = write( "rules.xml",
                       "<rules>\n"
                     + "  <rule id='FORMAT.IND' severity='2' header='Use consistent indentation' class='a.b.IND' flag='f'>\n"
                     + "    <messages><msg index='1' value='Line is indented by {0}'/></messages>\n"
                     + "    <extras><arg name='size' value='4'/></extras>\n"
                     + "  </rule>\n"
                     + "  <rule id='PB.UEI' category='PB' header='Avoid empty if'/>\n"
                     + "</rules>\n" );
    TestServiceProvider.install().putService( IRuleDescriptionProvider.class, provider( rules, null ) );

    IRulesService service = new RulesService( context() );
    List<IRuleDescription> described = service.getRules( _ANALYZER );
    assertEquals( 2, described.size() );
    IRuleDescription ind = described.get( 0 );
    assertEquals( "FORMAT.IND", ind.getRuleId() );
    // FORMAT.IND has no category attribute, and the expected FORMAT is the part of its id before
    // the provider's '.' separator.
    assertEquals( "FORMAT", ind.getCategoryId() );
    assertEquals( 2, ind.getSeverity() );
    assertEquals( "Use consistent indentation", ind.getHeader() );
    // Extra rule attributes such as class and flag are read by name from the attribute map.
    assertEquals( "a.b.IND", ind.getAttributes().get( "class" ) );
    assertEquals( "f", ind.getAttributes().get( "flag" ) );
    assertEquals( _ANALYZER, ind.getAnalyzerId() );
    assertEquals( "java.rules", ind.getProviderId() );
    // The body keeps the rule's child elements as a tree: messages holds msg, whose value
    // attribute is the message text.
    IRuleDescriptionBody.Element messages = ind.getBody().getElements( "messages" ).get( 0 );
    assertEquals( "Line is indented by {0}", messages.getChildren().get( 0 ).getAttributes().get( "value" ) );
    assertEquals( "PB", described.get( 1 ).getCategoryId() );
    // An analyzer no provider reports gives an empty list, and the unfiltered list equals this one
    // because there is only one provider.
    assertTrue( service.getRules( "other.analyzer" ).isEmpty() );
    assertEquals( described, service.getRules() );
  }

  @Test
  void mappedAndClonedRulesStandForTheirOriginalAndEnabledClonesWithEqualParametersShareARun() throws Exception {
    URL rules = write( "rules.xml",
                       "<rules>\n"
                     + "  <rule id='NAMING.NCL' severity='3' header='Class names' class='a.b.NCL'>\n"
                     + "    <messages><msg index='1' value='Bad name'/></messages>\n"
                     + "  </rule>\n"
                     + "  <clone id='NAMING.NCL-1' original='NAMING.NCL' header='Class names (strict)'/>\n"
                     + "  <clone id='NAMING.NCL-2' original='NAMING.NCL'/>\n"
                     + "</rules>\n" );
    URL mapping = write( "mapping.xml",
                         "<mappings><mapping id='STD.R1' original='NAMING.NCL-1' category='STD' severity='1'/></mappings>\n" );
    TestServiceProvider.install().putService( IRuleDescriptionProvider.class, provider( rules, mapping ) );
    IRulesService service = new RulesService( context() );

    List<IRuleDescription> described = service.getRules( _ANALYZER );
    // Four descriptions: the rule, the two clones and the one mapping, in that order, with the
    // mapping last.
    assertEquals( 4, described.size() );
    IClonedRuleDescription strict = (IClonedRuleDescription)described.get( 1 );
    assertSame( described.get( 0 ), strict.getOriginal() );
    assertEquals( "Class names (strict)", strict.getHeader() );
    // A clone keeps its own header but takes attributes it does not set from its original, here
    // class from NAMING.NCL.
    assertEquals( "a.b.NCL", strict.getAttributes().get( "class" ) );
    IMappedRuleDescription mapped = (IMappedRuleDescription)described.get( 3 );
    assertEquals( "STD.R1", mapped.getRuleId() );
    // The mapping points at the clone, not at the base rule, and overrides category and severity
    // while its body still comes from NAMING.NCL.
    assertSame( strict, mapped.getOriginal() );
    assertEquals( "STD", mapped.getCategoryId() );
    assertEquals( 1, mapped.getSeverity() );
    assertEquals( "Bad name", mapped.getBody().getElements( "messages" ).get( 0 ).getChildren().get( 0 ).getAttributes().get( "value" ) );

    Properties configuration = new Properties();
    configuration.setProperty( "NAMING.NCL", "true" );
    configuration.setProperty( "NAMING.NCL-1", "true" );
    configuration.setProperty( "NAMING.NCL-2", "true" );
    configuration.setProperty( "NAMING.NCL-2.PATTERN", "[A-Z].*" );
    // All three rules are enabled, and only NAMING.NCL-2 has a PATTERN parameter.
    List<IUnifiedRule> unified = service.getUnifiedRules( configuration );
    // All three share one original, so they form a single unified rule.
    assertEquals( 1, unified.size() );
    assertSame( described.get( 0 ), unified.get( 0 ).getOriginalRule() );
    List<List<String>> runs = new ArrayList<List<String>>();
    for( IRuleRun run : unified.get( 0 ).getRuleRuns() ) {
      List<String> ids = new ArrayList<String>();
      run.getRules().forEach( rule -> ids.add( rule.getRuleId() ) );
      runs.add( ids );
    }
    // NAMING.NCL and NAMING.NCL-1 have equal parameters, none at all, and share a run;
    // NAMING.NCL-2's PATTERN puts it in a run of its own.
    assertEquals( List.of( List.of( "NAMING.NCL", "NAMING.NCL-1" ), List.of( "NAMING.NCL-2" ) ), runs );
  }

  private static IParasoftServiceContext context() {
    Properties preferences = new Properties();
    return () -> preferences;
  }

  /**
   * A provider with a fixed id, analyzer and '.' separator that points at the given files; mapping
   * may be null, and the deprecated rules file and the source directory are always null.
   */
  private static IRuleDescriptionProvider provider( URL rules, URL mapping ) {
    return new IRuleDescriptionProvider() {

      @Override
      public String getProviderId() {
        return "java.rules";
      }

      @Override
      public String getAnalyzerId() {
        return _ANALYZER;
      }

      @Override
      public char getSeparator() {
        return '.';
      }

      @Override
      public URL getRulesFile() {
        return rules;
      }

      @Override
      public URL getMappingFile() {
        return mapping;
      }

      @Override
      public URL getDeprecatedRulesFile() {
        return null;
      }

      @Override
      public URL getRulesSourceDir() {
        return null;
      }

      @Override
      public RuleType getType() {
        return RuleType.FlowAnalysis;
      }
    };
  }

  private URL write( String sName, String sContent ) throws IOException {
    Path file = _dir.resolve( sName );
    Files.write( file, sContent.getBytes( StandardCharsets.UTF_8 ) );
    // Returns a file: URL, the form in which the provider hands the files to the service.
    return file.toUri().toURL();
  }
}
