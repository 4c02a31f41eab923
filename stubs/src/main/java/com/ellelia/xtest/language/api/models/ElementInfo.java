/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list entry read from text: "type.name" or "type.name(places)", the places separated by ','
 * (for example "p.Check.clean(return,0)").
 */
public final class ElementInfo implements IElementInfo {

  private final String _sTypeName;
  private final String _sName;
  private final String[] _aAffected;

  private final Map<String, String> _properties;

  public ElementInfo( String sTypeName, String sName, String[] aAffected ) {
    _sTypeName = sTypeName;
    _sName = sName;
    _aAffected = aAffected;
    _properties = new LinkedHashMap<String, String>();
    _properties.put( "type", sTypeName );
    _properties.put( "name", sName );
  }

  /**
   * An entry of the properties ("type", "name" and any others); it affects no place.
   */
  public ElementInfo( Map<String, String> properties ) {
    _sTypeName = properties.get( "type" );
    _sName = properties.get( "name" );
    _aAffected = new String[0];
    _properties = new LinkedHashMap<String, String>( properties );
  }

  /**
   * An entry whose properties are set one by one ("type", "name", "paramsn", "this"...).
   *
   * @param bActive whether the entry is in force
   * @param bDefsInSubClasses whether the entry also concerns the methods' overriders
   */
  public ElementInfo( boolean bActive, boolean bDefsInSubClasses ) {
    _sTypeName = null;
    _sName = null;
    _aAffected = new String[0];
    _properties = new LinkedHashMap<String, String>();
    _properties.put( "active", String.valueOf( bActive ) );
    _properties.put( "defsInSubClasses", String.valueOf( bDefsInSubClasses ) );
  }

  public void setProperty( String sName, String sValue ) {
    _properties.put( sName, sValue );
  }

  public static ElementInfo parse( String sEntry ) {
    if( sEntry.indexOf( '=' ) > 0 ) {
      // the form of the rule parameters' tables: "key=value" fields separated by '|' (for example "type=p.Secret")
      Map<String, String> fields = new LinkedHashMap<String, String>();
      for( String sField : sEntry.split( "\\|" ) ) {
        int iEquals = sField.indexOf( '=' );
        if( iEquals > 0 ) {
          fields.put( sField.substring( 0, iEquals ).trim(), sField.substring( iEquals + 1 ).trim() );
        }
      }
      return new ElementInfo( fields );
    }
    String sMethod = sEntry;
    String[] aAffected = new String[0];
    int iParen = sEntry.indexOf( '(' );
    if( iParen >= 0 ) {
      sMethod = sEntry.substring( 0, iParen ).trim();
      String sPlaces = sEntry.substring( iParen + 1, sEntry.lastIndexOf( ')' ) < 0 ? sEntry.length() : sEntry.lastIndexOf( ')' ) ).trim();
      aAffected = sPlaces.isEmpty() ? aAffected : sPlaces.split( "\\s*,\\s*" );
    }
    int iDot = sMethod.lastIndexOf( '.' );
    return new ElementInfo( iDot < 0 ? "" : sMethod.substring( 0, iDot ), sMethod.substring( iDot + 1 ), aAffected );
  }

  @Override
  public Property getTypeName() {
    return new Property( _properties.get( "type" ) );
  }

  @Override
  public Property getProperty( String sName ) {
    String sValue = _properties.get( sName );
    return sValue == null ? null : new Property( sValue );
  }

  @Override
  public String getName() {
    return _properties.get( "name" );
  }

  @Override
  public String[] getAffected() {
    return _aAffected.clone();
  }

  @Override
  public String toString() {
    return _properties.get( "type" ) + '.' + _properties.get( "name" );
  }
}
