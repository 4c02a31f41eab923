package com.ellelia.xtest.configuration.api.rules;

import com.ellelia.xtest.services.api.IParasoftService;

/**
 * Supplies the help text of rules and categories.
 */
public interface IRuleDocumentationProvider extends IParasoftService {

  String getRuleHelp( IRuleDescription rule );

  String getCategoryHelp( ICategoryDescription category );
}
