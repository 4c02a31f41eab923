/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.security.CompositeTaintedDataModelFactory;
import com.ellelia.xtest.language.api.models.ModelMethodTable;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;
import com.ellelia.xtest.language.api.models.security.LanguageTaintedDataModelFactory;

/**
 * The rule of user-defined tainted-data sources. Its models are shared with the other security
 * rules through getCustomFactory; until such a rule sets them, there are none.
 */
public abstract class ParameterizableCustomTaintedDataRule extends AbstractTaintedDataRule {

  private static volatile AbstractTaintedDataModelFactory _customFactory;

  protected ParameterizableCustomTaintedDataRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  /**
   * The models of the language that the rule takes as its base.
   */
  protected abstract LanguageTaintedDataModelFactory getLanguageFactory();

  /**
   * The shared custom models, then those of the language.
   */
  @Override
  protected AbstractTaintedDataModelFactory getFactory() {
    return new CompositeTaintedDataModelFactory( new AbstractTaintedDataModelFactory[] { getCustomFactory(), getLanguageFactory() } );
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
