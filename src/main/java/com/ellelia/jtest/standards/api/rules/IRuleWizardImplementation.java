package com.ellelia.jtest.standards.api.rules;

/**
 * A rule of the rule wizard: possibly a clone or a modified copy of another rule.
 */
public interface IRuleWizardImplementation extends IRuleImplementation {

  String getOriginalId();

  boolean isClone();

  boolean isModified();
}
