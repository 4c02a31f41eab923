package com.ellelia.jtest.common.basic.exceptions;

/**
 * Thrown when a runtime data file (coverage or test events) cannot be read.
 */
public class DataFileException extends Exception
{
  private static final long serialVersionUID = 1L;

  public DataFileException(String sMessage, Throwable cause)
  {
    super(sMessage, cause);
  }
}
