/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * Names of methods.
 */
public final class UModelMethod {

  private UModelMethod() {
  }

  /**
   * The declaring type's fully qualified name, the method name and, when asked, the parameter
   * type names, e.g. "p.T.m(int,java.lang.String)".
   */
  public static String getFullMethodName( IModelMethod method, boolean bWithParameters ) {
    StringBuilder sb = new StringBuilder();
    IModelType declaringType = method.getDeclaringType();
    if( declaringType != null ) {
      sb.append( declaringType.getFullyQualifiedName() ).append( '.' );
    }
    sb.append( method.getName() );
    if( bWithParameters ) {
      sb.append( '(' ).append( String.join( ",", toParameterGeneralTypeNames( method.getParameterGeneralTypes() ) ) ).append( ')' );
    }
    return sb.toString();
  }

  public static String[] toParameterGeneralTypeNames( IModelGeneralType[] aTypes ) {
    String[] result = new String[aTypes.length];
    for( int i = 0; i < aTypes.length; i++ ) {
      result[i] = aTypes[i].getName();
    }
    return result;
  }
}
