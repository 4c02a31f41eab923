/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.language.api.IModelPackage;

import java.io.Serializable;

/**
 * A package, known by its name.
 */
public class ModelPackage implements IModelPackage, Serializable {

  private static final long serialVersionUID = 1L;

  private final String _sName;

  public ModelPackage( String sName ) {
    _sName = sName;
  }

  @Override
  public String getName() {
    return _sName;
  }

  @Override
  public boolean equals( Object obj ) {
    return obj instanceof ModelPackage && _sName.equals( ((ModelPackage)obj)._sName );
  }

  @Override
  public int hashCode() {
    return _sName.hashCode();
  }

  @Override
  public String toString() {
    return _sName;
  }
}
