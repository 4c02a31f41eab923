/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * The type of a method reference or lambda expression.
 */
public interface IModelMethodReferenceType extends IModelType {

  IModelType getLhsType();

  IModelReferenceMethod getMethod();
}
