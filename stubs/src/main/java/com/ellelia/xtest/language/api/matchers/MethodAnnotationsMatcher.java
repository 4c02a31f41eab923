/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: matchers), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

import com.ellelia.xtest.language.api.IModelAnnotation;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;

/**
 * Matches the methods that carry an annotation of the type (its qualified name, or its simple
 * name when no package is given); the associated object is the method.
 */
public class MethodAnnotationsMatcher extends AbstractMethodMatcher<IModelMethod> {

  private final String _sAnnotationType;

  public MethodAnnotationsMatcher( String sAnnotationType ) {
    _sAnnotationType = sAnnotationType;
  }

  @Override
  public IModelMethod getMaskedAssociatedObject( IModelMethod method, IModelType associatedType ) {
    return hasAnnotation( method.getAnnotations(), _sAnnotationType ) ? method : null;
  }

  static boolean hasAnnotation( IModelAnnotation[] annotations, String sAnnotationType ) {
    for( int i = 0; annotations != null && i < annotations.length; i++ ) {
      IModelGeneralType type = annotations[i].getType();
      if( type == null ) {
        continue;
      }
      String sName = type.getSimpleType() != null ? type.getSimpleType().getFullyQualifiedName() : type.getName();
      if( sAnnotationType.equals( sName ) || ( sAnnotationType.indexOf( '.' ) < 0 && sName != null
          && sName.substring( sName.lastIndexOf( '.' ) + 1 ).equals( sAnnotationType ) ) ) {
        return true;
      }
    }
    return false;
  }
}
