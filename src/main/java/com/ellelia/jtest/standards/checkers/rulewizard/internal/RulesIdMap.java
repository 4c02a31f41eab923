/*
 * Records, for each original rule id, the id of its modified version and the set of its clone ids.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RulesIdMap {
  
  private Map<String, String> modifiedMap = new HashMap<>();
  private Map<String, Set<String>> clonesMap = new HashMap<>();
  
  /**
   * A later call for the same original replaces the earlier modified id.
   */
  public void addModifiedId( String sOriginalId, String sModifiedId ) {
    modifiedMap.put( sOriginalId, sModifiedId );
  }
  
  public void addClonedId( String sOriginalId, String sClonedId ) {
    if ( !clonesMap.containsKey( sOriginalId ) )
      clonesMap.put( sOriginalId, new HashSet<>() );
    clonesMap.get( sOriginalId ).add( sClonedId );
    
  }
  
  public String getModified( String sOriginalId ) {
    return modifiedMap.get( sOriginalId );
  }
  
  /**
   * Returns null, not an empty set, for an original with no clones.
   */
  public Set<String> getClones( String sOriginalId ) {
    return clonesMap.get( sOriginalId );
  }

}
