package com.ellelia.xtest.configuration.api.rules;

import com.ellelia.xtest.services.api.IParasoftService;

import java.net.URL;

/**
 * Supplies the rule descriptions of one analyzer: a rules file, and optionally a mapping file.
 */
public interface IRuleDescriptionProvider extends IParasoftService {

  String getProviderId();

  String getAnalyzerId();

  char getSeparator();

  URL getRulesFile();

  URL getMappingFile();

  URL getDeprecatedRulesFile();

  URL getRulesSourceDir();

  RuleType getType();
}
