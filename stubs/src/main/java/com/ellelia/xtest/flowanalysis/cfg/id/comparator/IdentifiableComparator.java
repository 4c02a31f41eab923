/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.id.comparator;

import java.util.Comparator;

/**
 * Orders elements of graphs (places, elements) by their text, so that what is listed of them does
 * not depend on the order of hashing.
 */
public final class IdentifiableComparator implements Comparator<Object> {

  public static final IdentifiableComparator INSTANCE = new IdentifiableComparator();

  private IdentifiableComparator() {
  }

  @Override
  public int compare( Object first, Object second ) {
    return String.valueOf( first ).compareTo( String.valueOf( second ) );
  }
}
