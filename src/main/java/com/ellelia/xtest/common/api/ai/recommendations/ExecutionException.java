package com.ellelia.xtest.common.api.ai.recommendations;

/**
 * A recommendation request could not be carried out.
 */
public class ExecutionException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ExecutionException( String sMessage )
  {
    super( sMessage );
  }

  public ExecutionException( String sMessage, Throwable cause )
  {
    super( sMessage, cause );
  }
}
