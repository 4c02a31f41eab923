package com.ellelia.jtest.standards.api.rules;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

import java.util.List;

/**
 * Loads the rule implementations of an analyzer from the rule descriptions.
 */
public interface IRulesCoreService extends IParasoftService {

  IRulesFilter ACCEPT_ALL_FILTER = ruleDescription -> true;

  /**
   * @return the rules of the analyzer (of every analyzer for a blank id) whose descriptions the filter allows
   */
  List<IRuleImplementation> getRules( IRulesFilter filter, String sAnalyzerId );

  List<IRuleDescriptionProvider> getDescriptionProviders();

  IRulesService getRulesService();

  interface Factory extends IParasoftServiceFactory<IRulesCoreService, IJtestApplicationContext> {
  }
}
