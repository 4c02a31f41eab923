/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

/**
 * An entry of a list parameter of a rule: a method named by its type and name, with the places of
 * a call that the entry concerns.
 */
public interface IElementInfo {

  Property getTypeName();

  String getName();

  /**
   * The concerned places, as in the model files: "this", "return", or a parameter number from 0;
   * empty for all.
   */
  String[] getAffected();

  /**
   * The value of a property of the entry (for example "type"), or null.
   */
  Property getProperty( String sName );

  /**
   * A property value of an entry.
   */
  final class Property {

    private final String _sValue;

    public Property( String sValue ) {
      _sValue = sValue;
    }

    public String getValue() {
      return _sValue;
    }

    @Override
    public String toString() {
      return String.valueOf( _sValue );
    }
  }
}
