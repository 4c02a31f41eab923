/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * Field look-up.
 */
public final class UModelField {

  private UModelField() {
  }

  /**
   * The field of the given name declared by the type or, failing that, by one of its supertypes;
   * null when there is none.
   */
  public static IModelField findField( String sName, IModelType type ) {
    if( type == null ) {
      return null;
    }
    for( IModelField field : type.getFields() ) {
      if( field.getName().equals( sName ) ) {
        return field;
      }
    }
    for( IModelType superType : type.getAllSupertypes() ) {
      for( IModelField field : superType.getFields() ) {
        if( field.getName().equals( sName ) ) {
          return field;
        }
      }
    }
    return null;
  }
}
