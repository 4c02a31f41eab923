/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

/**
 * Base of what a model says of a method.
 */
public abstract class MethodDescriptor implements IMethodDescriptor {
}
