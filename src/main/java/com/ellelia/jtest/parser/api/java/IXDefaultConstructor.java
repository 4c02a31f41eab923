/*
 * Body declaration shaped like a method declaration: a name, parameters, thrown exceptions, a
 * return type, a body, extra dimensions and a method binding.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.List;

public interface IXDefaultConstructor extends IXBodyDeclaration {

  boolean isConstructor();

  IXSimpleName getName();

  List parameters();

  List thrownExceptions();

  IXType getReturnType();

  IXBlock getBody();

  IXMethodBinding resolveBinding();

  int getExtraDimensions();

  /**
   * Redeclared here with INodeLocation as its return type.
   */
  @Override
  INodeLocation getHighlightPosition();

}
