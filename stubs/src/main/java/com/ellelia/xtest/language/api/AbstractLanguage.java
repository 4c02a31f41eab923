/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * Base of the language dialects: types are equivalent when they are equal or have the same name.
 */
public abstract class AbstractLanguage implements ILanguageDialect {

  protected AbstractLanguage() {
  }

  @Override
  public boolean areTypesEquivalent( IModelGeneralType self, IModelGeneralType other ) {
    if( self == other ) {
      return true;
    }
    if( self == null || other == null ) {
      return false;
    }
    return self.equals( other ) || self.getName().equals( other.getName() );
  }
}
