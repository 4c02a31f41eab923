package com.ellelia.jtest.controller.api.configuration;

import com.ellelia.xtest.services.api.IParasoftService;

import java.util.Set;

/**
 * Helper class for validator to check if checker is using renamed
 * or deleted rules.
 */
public interface IDeprecatedRulesService extends IParasoftService {

  /**
   * Looked up per tool name. Rules and categories are returned as separate sets.
   */
  public Set<String> getDeprecatedRules( String sToolName );

  public Set<String> getDeprecatedCategories( String sToolName );

}
