/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.ruleengine;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Comments that a violation shows at elements of its path, by the elements' numbers on the path.
 */
public class ViolationPathComments implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Map<Integer, String> _comments = new TreeMap<Integer, String>();

  /**
   * Adds the comment at the element (after one it already has).
   */
  public void append( int iElement, String sComment ) {
    String sKnown = _comments.get( Integer.valueOf( iElement ) );
    _comments.put( Integer.valueOf( iElement ), sKnown == null ? sComment : sKnown + "; " + sComment );
  }

  public Set<Integer> keySet() {
    return Collections.unmodifiableSet( _comments.keySet() );
  }

  public String get( int iElement ) {
    return _comments.get( Integer.valueOf( iElement ) );
  }

  @Override
  public String toString() {
    return _comments.toString();
  }
}
