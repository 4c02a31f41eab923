package com.ellelia.jtest.standards.configuration;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.standards.api.rules.IRulesFilter;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/**
 * Filter based on test configuration properties.
 * 
 */
public class EnabledRulesFilter implements IRulesFilter {

  private final ITestConfigurationFacade _testConfiguration;

  /**
   * Constructor creates new filter.
   * 
   * @param testConfiguration
   *          test configuration with enabled and disabled rules.
   */
  public EnabledRulesFilter( ITestConfigurationFacade testConfiguration ){
    _testConfiguration = testConfiguration;
  }

  @Override
  public boolean isAllowed( IRuleDescription rule ) {
    // A rule passes only if its id reads as true in the test configuration.
    return _testConfiguration.getBoolean( rule.getRuleId() );
  }

}
