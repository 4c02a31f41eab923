package com.ellelia.xtest.configuration.api.rules;

import com.ellelia.xtest.services.api.IParasoftService;

import java.util.List;
import java.util.Properties;

/**
 * Serves the rule descriptions that the registered {@link IRuleDescriptionProvider}s supply.
 */
public interface IRulesService extends IParasoftService {

  List<IRuleDescription> getRules();

  List<IRuleDescription> getRules( String sAnalyzerId );

  List<IUnifiedRule> getUnifiedRules( Properties testConfiguration );
}
