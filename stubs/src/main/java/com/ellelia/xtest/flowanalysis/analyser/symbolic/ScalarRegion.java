/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

/**
 * The region of one value that is not an array.
 */
public class ScalarRegion extends Region {

  public ScalarRegion( String sName ) {
    super( sName );
  }
}
