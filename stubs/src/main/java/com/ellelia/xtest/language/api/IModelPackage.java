/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * A package of types.
 */
public interface IModelPackage {

  String getName();
}
