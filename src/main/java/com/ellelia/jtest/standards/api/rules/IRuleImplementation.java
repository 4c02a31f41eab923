package com.ellelia.jtest.standards.api.rules;

/**
 * A loaded rule, known by its complete id.
 */
public interface IRuleImplementation {
  String getId();
}
