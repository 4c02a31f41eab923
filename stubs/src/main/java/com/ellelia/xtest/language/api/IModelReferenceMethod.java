/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * A method made from a method reference: the functional interface method it implements and the
 * method it calls.
 */
public interface IModelReferenceMethod extends IModelMethod {

  IModelMethod getInterfaceMethod();

  IModelMethod getCalledMethod();
}
