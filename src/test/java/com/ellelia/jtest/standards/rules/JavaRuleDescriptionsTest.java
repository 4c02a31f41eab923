package com.ellelia.jtest.standards.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.configuration.common.ITestConfigurationConstants;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.checkers.java.IJavaAnalyzerConsts;
import com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRuleDescriptionProvider;
import com.ellelia.jtest.standards.checkers.prop.internal.osgi.PropRuleDescriptionProvider;
import com.ellelia.jtest.standards.checkers.xml.internal.osgi.XmlRuleDescriptionProvider;
import com.ellelia.jtest.standards.rules.framework.RuleTemplateFactory;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.rules.RulesService;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Java rule descriptions as the rules service serves them and the rule templates are made from them.
 */
class JavaRuleDescriptionsTest {

  @AfterEach
  void uninstall() {
    ServiceUtil.setServicesProvider( null );
  }

  @Test
  void everyDescribedJavaRuleGivesATemplateKeyedByItsIdWithAFirstMessage() throws Exception {
    TestServiceProvider.install().putService( IRuleDescriptionProvider.class, new JavaRuleDescriptionProvider() );
    Properties preferences = new Properties();
    List<IRuleDescription> rules = new RulesService( () -> preferences ).getRules( IJavaAnalyzerConsts.ANALYZER_ID );

    assertTrue( rules.size() > 900, "described rules: " + rules.size() );
    Map<String, JtestRuleTemplate> templates = new HashMap<String, JtestRuleTemplate>();
    for( IRuleDescription rule : rules ) {
      JtestRuleTemplate template = RuleTemplateFactory.toJtestRuleTemplate( rule );
      // the complete id is the key of the rule in test configurations and results
      assertEquals( rule.getRuleId(), template.getCompleteId() );
      assertNotNull( template.getMessage( 1 ), rule.getRuleId() );
      // a message holds the placeholders its rule passes, not a fixed run of three
      assertFalse( template.getMessage( 1 ).endsWith( ": {0} {1} {2}" ), rule.getRuleId() );
      String sClass = rule.getAttributes().get( "class" );
      assertEquals( "com.ellelia.jtest.standards.rules.builtin." + rule.getRuleId(), sClass );
      templates.put( rule.getRuleId(), template );
    }
    // a sub-category keeps its full id
    assertEquals( "SECURITY.WSC", templates.get( "SECURITY.WSC.SS" ).getCategory() );

    // every parameter default belongs to a described rule (of the Java, properties or XML rules)
    for( IRuleDescriptionProvider provider : new IRuleDescriptionProvider[] { new PropRuleDescriptionProvider(), new XmlRuleDescriptionProvider() } ) {
      TestServiceProvider.install().putService( IRuleDescriptionProvider.class, provider );
      new RulesService( () -> preferences ).getRules( provider.getAnalyzerId() ).forEach( rule -> templates.put( rule.getRuleId(), null ) );
    }
    Properties defaults = new Properties();
    try( InputStream in = Files.newInputStream( Paths.get( "install/rules/default_configuration.properties" ) ) ) {
      defaults.load( in );
    }
    for( String sKey : defaults.stringPropertyNames() ) {
      // a parameter name may itself hold dots (the id of a rule it replaces); the injection annotations are no rule's
      assertTrue( ITestConfigurationConstants.getIOCAnnotationsAsList().contains( sKey )
          || templates.keySet().stream().anyMatch( sRuleId -> sKey.startsWith( sRuleId + '.' ) ), sKey );
    }
  }
}
