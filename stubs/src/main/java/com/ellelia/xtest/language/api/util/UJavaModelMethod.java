/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.util;

import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.UModelMethod;

/**
 * Identifiers of Java methods.
 */
public final class UJavaModelMethod {

  private UJavaModelMethod() {
  }

  /**
   * The declaring type's identifier, the method name and, when asked, the parameter type names,
   * e.g. "p.T.m(int,java.lang.String)".
   */
  public static String calculateIdentifier( IModelMethod method, boolean bWithParameters ) {
    StringBuilder sb = new StringBuilder();
    IModelType declaringType = method.getDeclaringType();
    if( declaringType != null ) {
      sb.append( declaringType.getIdentifier() ).append( '.' );
    }
    sb.append( method.getName() );
    if( bWithParameters ) {
      sb.append( '(' ).append( String.join( ",", UModelMethod.toParameterGeneralTypeNames( method.getParameterGeneralTypes() ) ) ).append( ')' );
    }
    return sb.toString();
  }
}
