/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.exceptions;

/**
 * A graph cannot be built.
 */
public class GraphCreationException extends Exception {

  private static final long serialVersionUID = 1L;

  public GraphCreationException( String sMessage ) {
    super( sMessage );
  }

  public GraphCreationException( Throwable cause ) {
    super( cause );
  }

  public GraphCreationException( String sMessage, Throwable cause ) {
    super( sMessage, cause );
  }
}
