package com.ellelia.xtest.configuration.api.rules.mapping;

import com.ellelia.xtest.configuration.api.rules.IMappedRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/**
 * Helpers for rules mapped to other rules.
 */
public final class MappedRulesHelper {

  private MappedRulesHelper() {
  }

  /**
   * @return the original rule of a mapped rule (following mappings of mappings), or the rule itself
   */
  public static IRuleDescription asOriginalRule( IRuleDescription rule ) {
    IRuleDescription current = rule;
    while( current instanceof IMappedRuleDescription ) {
      IRuleDescription original = ((IMappedRuleDescription)current).getOriginal();
      if( original == null || original == current ) {
        break;
      }
      current = original;
    }
    return current;
  }
}
