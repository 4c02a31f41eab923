/*
 * Base for results that carry a string attribute map and print debug data: toString asks
 * subclasses to fill a map through putDebug and returns that map's text.
 */
package com.ellelia.jtest.xtest.results.xapi;

import com.ellelia.xtest.results.api.IAttributedResult;
import com.ellelia.xtest.results.api.IResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractResult implements IResult, IAttributedResult {

  private final Map<String,String> _attributes = new HashMap<String, String>();

  protected AbstractResult(){
    super();
  }

  @Override
  public void addAttribute( String sAttributeName, String sValue ) {
    // Null values are dropped, leaving any prior value for the name untouched.
    if( sValue != null ) {
      _attributes.put( sAttributeName, sValue );
    }
  }

  @Override
  public Set<String> getAttributeNames() {
    return _attributes.keySet();
  }

  @Override
  public String getAttribute( String sAttributeName ) {
    return _attributes.get( sAttributeName );
  }
  
  private static final String EMPTY_MESSAGE = "";
  
  @Override
  public String getMessage() {
    return EMPTY_MESSAGE;
  }
  
  /**
   * Hook for subclasses to add entries; the base adds none, so toString gives {} unless a subclass
   * overrides this.
   */
  protected void putDebug(Map debug) {
    
  }

  @SuppressWarnings( "unchecked" )
  @Override
  public String toString() {
    Map m = new HashMap();
    putDebug(m);
    return m.toString();
  }
}
