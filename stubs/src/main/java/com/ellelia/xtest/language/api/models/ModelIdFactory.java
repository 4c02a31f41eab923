/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.language.api.IModelElement;
import com.ellelia.xtest.language.api.IStructuralElement;

import java.io.Serializable;

/**
 * Makes the references by which model elements refer to each other.
 */
public final class ModelIdFactory {

  private ModelIdFactory() {
  }

  public static <T> IModelId<T> getModelIdentifier( T model ) {
    return new ModelId<T>( model );
  }

  /**
   * The references of the models, in order; none for a null array.
   */
  @SafeVarargs
  @SuppressWarnings( "unchecked" )
  public static <T> IModelId<T>[] getArrayOfModelIdentifiers( T... aModels ) {
    if( aModels == null ) {
      return new IModelId[0];
    }
    IModelId<T>[] result = new IModelId[aModels.length];
    for( int i = 0; i < aModels.length; i++ ) {
      result[i] = getModelIdentifier( aModels[i] );
    }
    return result;
  }

  private static final class ModelId<T> implements IModelId<T>, Serializable {

    private static final long serialVersionUID = 1L;

    private final T _model;

    ModelId( T model ) {
      _model = model;
    }

    @Override
    public T getModel() {
      return _model;
    }

    @Override
    public String getId() {
      if( _model instanceof IModelElement ) {
        return ((IModelElement)_model).getIdentifier();
      }
      if( _model instanceof IStructuralElement ) {
        return ((IStructuralElement)_model).getUniqueKey();
      }
      return _model == null ? null : _model.toString();
    }
  }
}
