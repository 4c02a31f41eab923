package com.ellelia.jtest.standards.api.preferences;

import com.ellelia.jtest.standards.api.rules.IRulesFilter;

import javax.annotation.Nonnull;

/**
 * Static analyzer preferences for local analysis that contain rules.
 */
public interface IStaticRulesAnalyzerPreferences extends IStaticAnalyzerPreferences {

  /**
   * Returns rules filter.
   * 
   * @return rules filter, never <code>null</code>.
   */
  @Nonnull
  IRulesFilter getRulesFilter();

}
