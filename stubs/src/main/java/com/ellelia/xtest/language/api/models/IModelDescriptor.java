/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.models;

/**
 * What a knowledge-base model says about a method.
 */
public interface IModelDescriptor {
}
