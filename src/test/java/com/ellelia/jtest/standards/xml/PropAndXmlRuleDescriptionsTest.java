/*
 * Checks, for the properties analyzer and the XML analyzer, that each rule listed by the
 * description provider is returned by a RulesService built over empty preferences and has an
 * implementation whose id equals the rule id. implementAll installs a TestServiceProvider holding
 * the description provider, walks every rule and returns how many there were; each test pins that
 * count to a fixed total, and the installed provider is cleared after each test.
 */
package com.ellelia.jtest.standards.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.standards.checkers.prop.internal.osgi.PropRuleDescriptionProvider;
import com.ellelia.jtest.standards.checkers.xml.internal.osgi.XmlRuleDescriptionProvider;
import com.ellelia.jtest.standards.rules.prop.PropRuleImplementationProvider;
import com.ellelia.jtest.standards.rules.xml.XmlRuleImplementationProvider;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.rules.RulesService;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Every described properties and XML rule is found by the rules service under its analyzer and is made by the
 * rule-implementation provider of that analyzer.
 */
class PropAndXmlRuleDescriptionsTest {

  /**
   * Clearing the provider keeps one test's description provider from being seen by the next test,
   * since both tests install a different one.
   */
  @AfterEach
  void uninstall() {
    ServiceUtil.setServicesProvider( null );
  }

  @Test
  void everyDescribedPropertiesRuleIsMadeByItsProvider() {
    // The fixed count fails the test when a properties rule is added or dropped, not only when one
    // lacks an implementation.
    assertEquals( 21, implementAll( new PropRuleDescriptionProvider(), new PropRuleImplementationProvider() ) );
  }

  @Test
  void everyDescribedXmlRuleIsMadeByItsProvider() {
    assertEquals( 85, implementAll( new XmlRuleDescriptionProvider(), new XmlRuleImplementationProvider() ) );
  }

  private static int implementAll( IRuleDescriptionProvider descriptions, IRuleImplementationProviderService implementations ) {
    TestServiceProvider.install().putService( IRuleDescriptionProvider.class, descriptions );
    // The rules are looked up under the implementation provider's analyzer id, so the two
    // providers must report the same id or the lookup would search another analyzer's rules.
    assertEquals( descriptions.getAnalyzerId(), implementations.getAnalyzerId() );
    List<IRuleDescription> rules = new RulesService( () -> new Properties() ).getRules( implementations.getAnalyzerId() );
    for( IRuleDescription rule : rules ) {
      IRuleImplementation implementation = implementations.getImplementation( rule );
      assertNotNull( implementation, rule.getRuleId() );
      // the rule's id is the key of its switch and parameters in test configurations
      assertEquals( rule.getRuleId(), implementation.getId() );
    }
    // An empty list would pass the loop with no checks; the count assertion in each test is what
    // catches that.
    return rules.size();
  }
}
