package com.ellelia.jtest.common.basic.exceptions;

/**
 * Thrown when a coverage data file was written in a data version that this version does not read.
 */
public class NotSupportedVersionException extends Exception
{
  private static final long serialVersionUID = 1L;

  public NotSupportedVersionException(String sMessage)
  {
    super(sMessage);
  }
}
