/*
 * Models a type written as a qualifying name followed by a simple name.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXNameQualifiedType extends IXAnnotableType {

  public IXSimpleName getName();

  public IXName getQualifier();
}
