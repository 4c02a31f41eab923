package com.ellelia.jtest.common.basic.exceptions;

/**
 * Thrown when the header of a coverage data file names another data type.
 */
public class NotProperDataTypeException extends Exception
{
  private static final long serialVersionUID = 1L;

  public NotProperDataTypeException(String sMessage)
  {
    super(sMessage);
  }
}
