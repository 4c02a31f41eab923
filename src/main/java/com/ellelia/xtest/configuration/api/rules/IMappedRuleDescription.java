package com.ellelia.xtest.configuration.api.rules;

/**
 * A rule that stands under another id (for example in a rule set of a standard) for an original
 * rule.
 */
public interface IMappedRuleDescription extends IRuleDescription {

  IRuleDescription getOriginal();
}
