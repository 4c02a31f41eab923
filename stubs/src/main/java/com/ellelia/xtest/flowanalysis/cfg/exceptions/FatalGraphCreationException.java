/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.exceptions;

/**
 * No graph of a whole input can be built.
 */
public class FatalGraphCreationException extends GraphCreationException {

  private static final long serialVersionUID = 1L;

  public FatalGraphCreationException( Throwable cause ) {
    super( cause );
  }

  public FatalGraphCreationException( String sMessage, Throwable cause ) {
    super( sMessage, cause );
  }
}
