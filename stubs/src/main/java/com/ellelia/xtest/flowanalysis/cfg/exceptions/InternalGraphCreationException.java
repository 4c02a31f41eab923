/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.exceptions;

/**
 * The graph builder met a construct it cannot translate; the second argument names it.
 */
public class InternalGraphCreationException extends GraphCreationException {

  private static final long serialVersionUID = 1L;

  public InternalGraphCreationException( String sMessage ) {
    super( sMessage );
  }

  public InternalGraphCreationException( String sMessage, Object node ) {
    super( sMessage + ": " + node );
  }
}
