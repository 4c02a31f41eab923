/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models.security;

import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ModelMethodTable;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The tainted-data models of a group of rules: the methods that bring tainted data in, those that
 * validate data, and those for which tainted data is dangerous. A tainting entry counts only when
 * the rule's parameter of the entry's category is on (an entry without category always counts).
 */
public abstract class AbstractTaintedDataModelFactory {

  protected abstract ModelMethodTable getTaintingMethods();

  protected abstract ModelMethodTable getValidatingMethods();

  protected abstract ModelMethodTable getDangerousMethods();

  public ModelMethodTable taintingMethods() {
    return getTaintingMethods();
  }

  public ModelMethodTable validatingMethods() {
    return getValidatingMethods();
  }

  public ModelMethodTable dangerousMethods() {
    return getDangerousMethods();
  }

  public AbstractMethodMatcher<ModelMethodDescriptor> createTaintingMethodsMatcher( final ParameterizableMap params ) {
    final ModelMethodTable table = getTaintingMethods();
    return new AbstractMethodMatcher<ModelMethodDescriptor>() {
      @Override
      public ModelMethodDescriptor getMaskedAssociatedObject( com.ellelia.xtest.language.api.IModelMethod method,
                                                              com.ellelia.xtest.language.api.IModelType type ) {
        ModelMethodDescriptor descriptor = table.getMaskedAssociatedObject( method, type );
        if( descriptor == null || descriptor.getCategory() == null ) {
          return descriptor;
        }
        return params.getBooleanValue( descriptor.getCategory() ) ? descriptor : null;
      }
    };
  }

  public AbstractMethodMatcher<ModelMethodDescriptor> createValidatingMethodsMatcher( ParameterizableMap params ) {
    return getValidatingMethods();
  }

  public AbstractMethodMatcher<ModelMethodDescriptor> createDangerousMethodsMatcher( ParameterizableMap params ) {
    return getDangerousMethods();
  }
}
