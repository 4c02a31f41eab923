/*
 * Single shared marker instance; the private constructor stops any other instance being made.
 */
package com.ellelia.jtest.parser.api.utils;

public final class NullObject {
  public final static NullObject INSTANCE = new NullObject();

  private NullObject(){
    // only one instance
  }
}
