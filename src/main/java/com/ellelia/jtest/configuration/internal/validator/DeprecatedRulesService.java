/*
 * Exposes the ids of deprecated rules read from an install directory's metadata, along with a
 * fixed set of deprecated categories. Unreadable metadata yields an empty set, and duplicate ids
 * collapse into one entry.
 */
package com.ellelia.jtest.configuration.internal.validator;

import com.ellelia.jtest.configuration.internal.validator.models.DeprecatedRules;
import com.ellelia.jtest.controller.api.configuration.IDeprecatedRulesService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class DeprecatedRulesService implements IDeprecatedRulesService {

  private DeprecatedRulesReader _deprecatedRulesReader = new DeprecatedRulesReader();

  @Override
  public Set<String> getDeprecatedRules( String sInstallDirPath ) {
    Optional<DeprecatedRules> deprecatedRules = _deprecatedRulesReader.readDeprecatedRules(sInstallDirPath);

    return deprecatedRules
        .map(DeprecatedRules::getDeprecatedRules)
        .map(this::getRulesNames)
        .orElseGet(Collections::emptySet);
  }

  @Override
  public Set<String> getDeprecatedCategories( String sInstallDirPath ) {
    // The result does not depend on the install path and matches the two categories the metrics
    // validator checks.
    return new HashSet<>(Arrays.asList("METRICS", "JMETRICS"));
  }

  private Set<String> getRulesNames( List<DeprecatedRules.Rule> rules ) {
    return rules.stream()
        .map(DeprecatedRules.Rule::getId)
        .collect(Collectors.toSet());
  }
}
