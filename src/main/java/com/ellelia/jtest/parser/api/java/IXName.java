/*
 * Models a simple or qualified name used as an expression, which can resolve to a binding and give
 * its fully qualified text.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXBinding;

import javax.annotation.CheckForNull;

public interface IXName extends IXExpression {

  boolean isSimpleName();

  boolean isQualifiedName();

  @CheckForNull
  IXBinding resolveBinding();

  public String getFullyQualifiedName();


  public boolean isInJavadoc();
}
