/*
 * Expression node for a method accessed through super: name, optional qualifier and dot, super
 * keyword, type arguments in optional angle brackets, and method binding.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.List;

public interface IXSuperMethodAccess extends IXExpression {
  IXMethodBinding resolveMethodBinding();

  IXName getQualifier();

  IXSimpleName getName();

  IXDot getOptionalDot();

  IXDot getDot();

  IXSuperKeyword getSuperKeyword();

  List typeArguments();

  IXAngleBracketBlock getOptionalAngleBracketBlock();
}
