package com.ellelia.jtest.controller.internal;

/**
 * Holds the exit code of the last controller run, for the launcher that ends the process with it.
 */
public final class ControllerExitCodeHolder {

  private static volatile int _iExitCode = 0;

  private ControllerExitCodeHolder() {
  }

  public static void setExitCode( int iExitCode ) {
    _iExitCode = iExitCode;
  }

  public static int getExitCode() {
    return _iExitCode;
  }

  public static boolean isOK() {
    return _iExitCode == 0;
  }
}
