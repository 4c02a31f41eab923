/*
 * Pairs a parameter name with its model type. Both fields are final, set once by the constructor
 * and read back only through the final getters.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.xtest.language.api.IModelGeneralType;

import java.io.Serializable;

public class ParameterInfo implements Serializable {
  private static final long serialVersionUID = 1;
  private final String _sName;
  private final IModelGeneralType _type;


  public ParameterInfo( String sName, IModelGeneralType type ) {
    _sName = sName;
    _type = type;
  }

  public final String getName() {
    return _sName;
  }

  public final IModelGeneralType getType() {
    return _type;
  }
}
