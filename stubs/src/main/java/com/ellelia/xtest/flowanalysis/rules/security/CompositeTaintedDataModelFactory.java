/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.security;

import com.ellelia.xtest.language.api.models.ModelMethodTable;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;

/**
 * The models of several factories together; where two model one method, the earlier one counts.
 */
public class CompositeTaintedDataModelFactory extends AbstractTaintedDataModelFactory {

  private final AbstractTaintedDataModelFactory[] _factories;

  public CompositeTaintedDataModelFactory( AbstractTaintedDataModelFactory[] factories ) {
    _factories = factories.clone();
  }

  private interface ITableGetter {
    ModelMethodTable get( AbstractTaintedDataModelFactory factory );
  }

  private ModelMethodTable merge( ITableGetter getter ) {
    ModelMethodTable merged = new ModelMethodTable();
    for( int i = _factories.length - 1; i >= 0; i-- ) {
      if( _factories[i] != null ) {
        merged.addAll( getter.get( _factories[i] ) );
      }
    }
    return merged;
  }

  @Override
  protected ModelMethodTable getTaintingMethods() {
    return merge( AbstractTaintedDataModelFactory::taintingMethods );
  }

  @Override
  protected ModelMethodTable getValidatingMethods() {
    return merge( AbstractTaintedDataModelFactory::validatingMethods );
  }

  @Override
  protected ModelMethodTable getDangerousMethods() {
    return merge( AbstractTaintedDataModelFactory::dangerousMethods );
  }
}
