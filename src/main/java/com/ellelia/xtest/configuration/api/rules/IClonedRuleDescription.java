package com.ellelia.xtest.configuration.api.rules;

/**
 * A copy of a rule under its own id, with its own parameters.
 */
public interface IClonedRuleDescription extends IRuleDescription {

  IRuleDescription getOriginal();
}
