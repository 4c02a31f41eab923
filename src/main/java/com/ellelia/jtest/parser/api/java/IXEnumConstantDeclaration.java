/*
 * Enum constant body declaration with a name, two argument lists, an index, an optional anonymous
 * class body and a parenthesized block.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import java.util.List;

public interface IXEnumConstantDeclaration extends IXBodyDeclaration {

  IXSimpleName getName();

  List arguments();

  List methodArguments();


  int getIndex();

  boolean isFirstEnumConstant();

  boolean isLastEnumConstant();

  IXAnonymousClassDeclaration getAnonymousClassDeclaration();

  IXParenthesizedBlock getParenthesizedBlock();

  /**
   * Two bindings are offered: the invoked constructor as a method binding and the constant itself
   * as a variable binding.
   */
  IXMethodBinding resolveConstructorBinding();

  IXVariableBinding resolveVariable();

}
