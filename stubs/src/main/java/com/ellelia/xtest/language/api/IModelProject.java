/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

import java.util.List;

/**
 * The project whose class path the model types are looked up in.
 */
public interface IModelProject extends IModelElement {

  IModelType findType( String sFullyQualifiedName );

  IModelGeneralType findGeneralType( String sFullyQualifiedName );

  IModelType getRootType();

  List<String> getClassPath();
}
