package com.ellelia.jtest.plugin.exception;

/**
 * A switch that the command line of jtestcli needs has no value.
 */
public class RequiredArgException extends Exception {

  private static final long serialVersionUID = 1L;

  public RequiredArgException(String sMessage) {
    super(sMessage);
  }
}
