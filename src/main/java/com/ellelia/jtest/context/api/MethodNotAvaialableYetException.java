/*
 * Checked exception declared by the tree's project lookup methods.
 */
package com.ellelia.jtest.context.api;

public class MethodNotAvaialableYetException extends Exception {

  private static final long serialVersionUID = 1L;

}
