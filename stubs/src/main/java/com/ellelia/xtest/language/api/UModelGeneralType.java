/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * Relations between general types.
 */
public final class UModelGeneralType {

  private UModelGeneralType() {
  }

  public static boolean areTypesEquivalent( IModelGeneralType self, IModelGeneralType other ) {
    if( self == null || other == null ) {
      return self == other;
    }
    return self.getLanguageDialect().areTypesEquivalent( self, other );
  }

  /**
   * True when a value of type rhs may be assigned to a variable of type lhs: equal types, an
   * array to an array of an assignable component, or a simple type to one of its supertypes.
   */
  public static boolean isAssignableFrom( IModelGeneralType lhs, IModelGeneralType rhs ) {
    if( lhs == null || rhs == null ) {
      return false;
    }
    lhs = stripTypedefs( lhs );
    rhs = stripTypedefs( rhs );
    if( areTypesEquivalent( lhs, rhs ) ) {
      return true;
    }
    if( lhs.isPrimitive() || rhs.isPrimitive() ) {
      return false;
    }
    if( lhs.isArray() && rhs.isArray() ) {
      return isAssignableFrom( lhs.getComponentType(), rhs.getComponentType() );
    }
    IModelType lhsType = lhs.getSimpleType();
    IModelType rhsType = rhs.getSimpleType();
    if( lhsType == null || rhsType == null ) {
      return false;
    }
    return lhsType.isAssignableFrom( rhsType );
  }

  /**
   * True when the general type is a use of the given type.
   */
  public static boolean isModelTypeOfModelGeneralType( IModelGeneralType generalType, IModelType type ) {
    return generalType != null && type != null && generalType.isSimple() && type.equals( generalType.getSimpleType() );
  }

  /**
   * The type under any typedefs (Java has none, so a Java type comes back as it is).
   */
  public static IModelGeneralType stripTypedefs( IModelGeneralType type ) {
    IModelGeneralType base = type.getTypedefBaseType();
    while( base != null && base != type ) {
      type = base;
      base = type.getTypedefBaseType();
    }
    return type;
  }
}
