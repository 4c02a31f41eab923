/*
 * Holds externalized message strings. The static initializer asks ExternalNLS to fill the public
 * static fields declared below for Messages.class.
 */
package com.ellelia.jtest.flowanalyzer.internal.osgi;

import com.ellelia.xtest.flowanalysis.common.nls.ExternalNLS;

final class Messages extends ExternalNLS {
  static {
    ExternalNLS.initExternalMessages( Messages.class );
  }

  /**
   * A private constructor, because the class is only used through its static fields.
   */
  private Messages() {super();}

  public static String NO_FA_GRAPHS_CREATED;

  public static String CREATING_GRAPH_FOR;

  public static String FLOW_ANALYZER_NAME;
  
  public static String FLOW_ANALYZER_SHORT_NAME;
  
  public static String FLOW_ANALYZER_MESSAGE;

  public static String GRAPH_ANALYZER_NAME;
  
  public static String GRAPH_ANALYZER_SHORT_NAME;
  
  public static String GRAPH_ANALYZER_MESSAGE;
}
