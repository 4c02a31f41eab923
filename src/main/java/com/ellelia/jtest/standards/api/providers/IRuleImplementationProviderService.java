package com.ellelia.jtest.standards.api.providers;

import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/**
 * Makes the rules of one analyzer from their descriptions.
 */
public interface IRuleImplementationProviderService {

  String getAnalyzerId();

  /**
   * @return the rule the description names, or null if this provider cannot make it
   */
  IRuleImplementation getImplementation( IRuleDescription ruleDescription );
}
