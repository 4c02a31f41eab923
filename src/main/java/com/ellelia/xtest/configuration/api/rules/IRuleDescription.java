package com.ellelia.xtest.configuration.api.rules;

import java.util.Map;

/**
 * Describes one rule: id, category, severity, header, the analyzer it belongs to, its attributes
 * (such as {@code class} and {@code flag}) and its body.
 */
public interface IRuleDescription {

  String getRuleId();

  String getCategoryId();

  int getSeverity();

  String getHeader();

  String getAnalyzerId();

  String getProviderId();

  Map<String, String> getAttributes();

  IRuleDescriptionBody getBody();
}
