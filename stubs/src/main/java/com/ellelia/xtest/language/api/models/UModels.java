/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.UModelMethod;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The knowledge-base models: for each aspect, a table of modelled methods and what the model says
 * of each. A table stays empty until models are loaded into it, and then matches no method.
 */
public final class UModels {

  private static final Map<ModelAspectId, DescriptorTableMatcher> _MODELERS = new EnumMap<ModelAspectId, DescriptorTableMatcher>( ModelAspectId.class );

  private UModels() {
  }

  /**
   * The matcher of the aspect's table: it matches the methods that the table models.
   */
  public static synchronized AbstractMethodMatcher<IModelDescriptor> getModeler( ModelAspectId aspect ) {
    DescriptorTableMatcher modeler = _MODELERS.get( aspect );
    if( modeler == null ) {
      modeler = new DescriptorTableMatcher();
      _MODELERS.put( aspect, modeler );
    }
    return modeler;
  }

  /**
   * Matches a method by its full name with parameter types, or by its full name alone.
   */
  private static final class DescriptorTableMatcher extends AbstractMethodMatcher<IModelDescriptor> {

    private final Map<String, IModelDescriptor> _descriptors = new ConcurrentHashMap<String, IModelDescriptor>();

    @Override
    public IModelDescriptor getMaskedAssociatedObject( IModelMethod method, IModelType associatedType ) {
      if( _descriptors.isEmpty() || method == null ) {
        return null;
      }
      IModelDescriptor descriptor = _descriptors.get( UModelMethod.getFullMethodName( method, true ) );
      return descriptor != null ? descriptor : _descriptors.get( UModelMethod.getFullMethodName( method, false ) );
    }
  }
}
