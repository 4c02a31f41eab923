package com.ellelia.xtest.configuration.api.rules;

/**
 * Describes a category of rules.
 */
public interface ICategoryDescription {

  String getCategoryId();
}
