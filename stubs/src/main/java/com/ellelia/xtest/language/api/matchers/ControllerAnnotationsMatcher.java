/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: matchers), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;

/**
 * Matches the methods of the types that carry an annotation of the type (as
 * MethodAnnotationsMatcher names it); the associated object is the method.
 */
public class ControllerAnnotationsMatcher extends AbstractMethodMatcher<IModelMethod> {

  private final String _sAnnotationType;

  public ControllerAnnotationsMatcher( String sAnnotationType ) {
    _sAnnotationType = sAnnotationType;
  }

  @Override
  public IModelMethod getMaskedAssociatedObject( IModelMethod method, IModelType associatedType ) {
    IModelType type = associatedType != null ? associatedType : method.getDeclaringType();
    return type != null && MethodAnnotationsMatcher.hasAnnotation( type.getAnnotations(), _sAnnotationType ) ? method : null;
  }
}
