/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.models.util;

import com.ellelia.xtest.language.api.models.IModelId;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves model references.
 */
public final class LanguageModelUtils {

  private LanguageModelUtils() {
  }

  public static <T> List<T> arrayOfIdentifiersToListOfModels( IModelId<T>[] aIds ) {
    List<T> result = new ArrayList<T>( aIds.length );
    for( IModelId<T> id : aIds ) {
      result.add( id.getModel() );
    }
    return result;
  }

  public static <T> List<T> listOfIdentifiersToListOfModels( List<IModelId<T>> ids ) {
    List<T> result = new ArrayList<T>( ids.size() );
    for( IModelId<T> id : ids ) {
      result.add( id.getModel() );
    }
    return result;
  }
}
