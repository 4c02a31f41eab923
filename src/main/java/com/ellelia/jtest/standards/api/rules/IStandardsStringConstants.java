package com.ellelia.jtest.standards.api.rules;

/**
 * String constants shared by the coding-standards rules.
 */
public interface IStandardsStringConstants {
}
