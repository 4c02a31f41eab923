/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;

/**
 * Matches methods (as seen through a type, by default their declaring type) and gives the object
 * associated with a matched method. A subclass overrides getMaskedAssociatedObject, or match for a
 * matcher without associated objects.
 */
public abstract class AbstractMethodMatcher<D> {

  /**
   * The object associated with the method, or null when the method does not match.
   */
  public D getAssociatedObject( IModelMethod method ) {
    return method == null ? null : getMaskedAssociatedObject( method, method.getDeclaringType() );
  }

  /**
   * The object associated with the method seen through the type, or null.
   */
  public D getMaskedAssociatedObject( IModelMethod method, IModelType associatedType ) {
    return null;
  }

  public boolean match( IModelMethod method ) {
    return method != null && match( method, method.getDeclaringType() );
  }

  public boolean match( IModelMethod method, IModelType type ) {
    return getMaskedAssociatedObject( method, type ) != null;
  }
}
