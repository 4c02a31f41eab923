package com.ellelia.xtest.common.api.ai;

/**
 * The AI service refused the credentials of the request.
 */
public class AIAuthorizationException extends Exception
{
  private static final long serialVersionUID = 1L;

  public AIAuthorizationException( String sMessage )
  {
    super( sMessage );
  }

  public AIAuthorizationException( String sMessage, Throwable cause )
  {
    super( sMessage, cause );
  }
}
