/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.models.XmlModelType;

import java.util.Arrays;
import java.util.List;

/**
 * Method matchers made from model types.
 */
public final class UMethodMatcher {

  private UMethodMatcher() {
  }

  /**
   * Matches the methods of the given model types (by the types' method patterns), called on a
   * receiver of the type or a subtype that is none of the excluded types; every match gets the
   * associated object.
   */
  @SuppressWarnings( "rawtypes" )
  public static AbstractMethodMatcher createMethodMatcher( final IModelType[] aTypes, String[] aExcludedTypes, final Object associated ) {
    final List<String> excluded = Arrays.asList( aExcludedTypes );
    return new AbstractMethodMatcher<Object>() {
      @Override
      public Object getMaskedAssociatedObject( IModelMethod method, IModelType associatedType ) {
        IModelType receiver = associatedType != null ? associatedType : method.getDeclaringType();
        if( receiver == null || excluded.contains( receiver.getFullyQualifiedName() ) ) {
          return null;
        }
        for( IModelType type : aTypes ) {
          if( type instanceof XmlModelType && ( (XmlModelType)type ).matchesMethod( method, receiver ) ) {
            return associated;
          }
        }
        return null;
      }
    };
  }
}
