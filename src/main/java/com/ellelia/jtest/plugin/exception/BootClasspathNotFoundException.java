package com.ellelia.jtest.plugin.exception;

/**
 * The boot classpath of a JDK cannot be found in its folder.
 */
public class BootClasspathNotFoundException extends Exception {

  private static final long serialVersionUID = 1L;

  public BootClasspathNotFoundException(String sMessage) {
    super(sMessage);
  }
}
