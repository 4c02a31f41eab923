/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * Language facts about types that the analysis asks for.
 */
public interface ITypeInfoProvider {

  boolean isImmutable( IModelGeneralType type );

  boolean shouldSuppressOverridingMethodsSearch( IModelType type );

  boolean shouldSuppressOverridingMethodsSearch( long flags );

  IModelGeneralType getThisReferenceType( IModelType type ) throws LanguageModelException;
}
