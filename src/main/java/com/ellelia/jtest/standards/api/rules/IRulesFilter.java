package com.ellelia.jtest.standards.api.rules;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

import javax.annotation.Nonnull;

/**
 * Decides which described rules are loaded.
 */
public interface IRulesFilter {
  boolean isAllowed( @Nonnull IRuleDescription ruleDescription );
}
