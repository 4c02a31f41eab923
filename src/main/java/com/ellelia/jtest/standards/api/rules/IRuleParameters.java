package com.ellelia.jtest.standards.api.rules;

/**
 * The parameters of a rule, as a rule of its own kind keeps them.
 */
public interface IRuleParameters {
}
