/*
 * A checked exception that carries only a message describing a data configuration problem.
 */
package com.ellelia.jtest.instrumentation.data.api;

public class DataConfigurationException extends Exception
{
  private static final long serialVersionUID = 1L;

  public DataConfigurationException(String message)
  {
    super(message);
  }
}
