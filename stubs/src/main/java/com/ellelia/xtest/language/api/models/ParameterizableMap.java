/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The parameters of a rule by name: booleans, strings and lists of entries.
 */
public class ParameterizableMap extends HashMap<String, Object> {

  private static final long serialVersionUID = 1L;

  public boolean getBooleanValue( String sName ) {
    Object value = get( sName );
    return value instanceof Boolean ? ( (Boolean)value ).booleanValue() : Boolean.parseBoolean( String.valueOf( value ) );
  }

  public void setBooleanValue( String sName, boolean bValue ) {
    put( sName, Boolean.valueOf( bValue ) );
  }

  public String getStringValue( String sName ) {
    Object value = get( sName );
    return value == null ? null : String.valueOf( value );
  }

  @SuppressWarnings( "unchecked" )
  public List<IElementInfo> getListValue( String sName ) {
    Object value = get( sName );
    return value instanceof List ? (List<IElementInfo>)value : Collections.<IElementInfo>emptyList();
  }

  public void setListValue( String sName, List<IElementInfo> list ) {
    put( sName, list );
  }
}
