/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * The method that a lambda expression stands for.
 */
public interface IModelLambdaMethod extends IModelReferenceMethod {
}
