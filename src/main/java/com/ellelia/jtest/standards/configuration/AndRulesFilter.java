package com.ellelia.jtest.standards.configuration;

import com.ellelia.jtest.standards.api.rules.IRulesFilter;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

import javax.annotation.Nonnull;

/**
 * Filter that allows rule if all its sub filters allow rule.
 * 
 */
public class AndRulesFilter implements IRulesFilter{

  private final IRulesFilter first;
  private final IRulesFilter second;

  /**
   * Constructor creates new filter that requires both filters to allow rule.
   * 
   * @param first
   *          first filter
   * @param second
   *          second filter
   */
  public AndRulesFilter( IRulesFilter first, IRulesFilter second ) {
    // Neither filter is checked for null here; a null one throws on the first isAllowed call.
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean isAllowed( @Nonnull IRuleDescription rule ) {
    // Short-circuits: the second filter is not consulted once the first rejects the rule.
    return first.isAllowed( rule ) && second.isAllowed( rule );
  }
}
