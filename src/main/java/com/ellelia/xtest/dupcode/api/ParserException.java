package com.ellelia.xtest.dupcode.api;

/**
 * A duplicate-code parser could not tokenize its files.
 */
public class ParserException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ParserException( String sMessage, Throwable cause )
  {
    super( sMessage, cause );
  }
}
