/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

import java.util.Arrays;

/**
 * What a model says of a method: which places of its calls the model concerns ("this",
 * "return", parameter numbers from 0; none named: all of them), and the category of the entry.
 */
public class ModelMethodDescriptor extends MethodDescriptor {

  private final String[] _aAffected;
  private final String _sCategory;

  public ModelMethodDescriptor( String[] aAffected, String sCategory ) {
    _aAffected = aAffected == null ? new String[0] : aAffected;
    _sCategory = sCategory;
  }

  public boolean affectsAll() {
    return _aAffected.length == 0;
  }

  public boolean affectsThis() {
    return affectsAll() || Arrays.asList( _aAffected ).contains( "this" );
  }

  public boolean affectsReturn() {
    return affectsAll() || Arrays.asList( _aAffected ).contains( "return" );
  }

  public boolean affectsParameter( int index ) {
    return affectsAll() || Arrays.asList( _aAffected ).contains( String.valueOf( index ) );
  }

  public String getCategory() {
    return _sCategory;
  }

  @Override
  public String toString() {
    return Arrays.toString( _aAffected );
  }
}
