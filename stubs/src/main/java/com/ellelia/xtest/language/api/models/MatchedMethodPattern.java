/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.language.api.IModelMethod;

/**
 * A method of a model type: its name (or "regex:" and a pattern of names), its number of
 * parameters (negative: any), and whether it matches in subtypes too.
 */
public class MatchedMethodPattern {

  private final String _sName;
  private final int _iParams;
  private final boolean _bInSubtypes;

  public MatchedMethodPattern( String sName, int iParams, boolean bInSubtypes ) {
    _sName = sName;
    _iParams = iParams;
    _bInSubtypes = bInSubtypes;
  }

  boolean matches( IModelMethod method, boolean bInSubtype ) {
    if( bInSubtype && !_bInSubtypes ) {
      return false;
    }
    String[] aParams = method.getParameterGeneralTypeNames();
    if( _iParams >= 0 && ( aParams == null ? 0 : aParams.length ) != _iParams ) {
      return false;
    }
    return _sName.startsWith( "regex:" ) ? method.getName().matches( _sName.substring( 6 ) ) : _sName.equals( method.getName() );
  }
}
