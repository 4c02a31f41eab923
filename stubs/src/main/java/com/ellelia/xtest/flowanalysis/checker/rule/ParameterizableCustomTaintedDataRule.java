/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.language.api.models.ModelMethodTable;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;

/**
 * The rule of user-defined tainted-data sources. Its models are shared with the other security
 * rules through getCustomFactory; until such a rule sets them, there are none.
 */
public abstract class ParameterizableCustomTaintedDataRule extends CompositeRule {

  private static volatile AbstractTaintedDataModelFactory _customFactory;

  protected ParameterizableCustomTaintedDataRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  protected static void setCustomFactory( AbstractTaintedDataModelFactory factory ) {
    _customFactory = factory;
  }

  public static AbstractTaintedDataModelFactory getCustomFactory() {
    AbstractTaintedDataModelFactory factory = _customFactory;
    if( factory != null ) {
      return factory;
    }
    return new AbstractTaintedDataModelFactory() {
      @Override
      protected ModelMethodTable getTaintingMethods() {
        return new ModelMethodTable();
      }

      @Override
      protected ModelMethodTable getValidatingMethods() {
        return new ModelMethodTable();
      }

      @Override
      protected ModelMethodTable getDangerousMethods() {
        return new ModelMethodTable();
      }
    };
  }
}
