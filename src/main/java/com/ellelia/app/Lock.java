package com.ellelia.app;

/**
 * A lock that an application holds while a long task runs; the application decides what it blocks.
 */
public class Lock {

  private final String _sName;

  public Lock(String sName) {
    _sName = sName;
  }

  public String getName() {
    return _sName;
  }
}
