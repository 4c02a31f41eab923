/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * A member that declares type parameters.
 */
public interface IModelParameterizableMember extends IModelMember {

  IModelTypeParameter[] getTypeParameters();

  IModelTypeParameter getTypeParameter( String sName );
}
