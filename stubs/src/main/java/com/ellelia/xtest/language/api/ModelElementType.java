/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * Kinds of model elements, as asked for by IModelMember.getAncestors.
 */
public enum ModelElementType {
  METHOD;

  boolean isKindOf( IModelElement element ) {
    return element instanceof IModelMethod;
  }
}
