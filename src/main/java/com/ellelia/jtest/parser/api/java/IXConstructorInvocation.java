package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Constructor invocation.
 */
public interface IXConstructorInvocation extends IXStatement {

  /**
   * The list of arguments (element type: <code>IXExpression</code>).
   *
   * @return list of arguments
   */
  @Nonnull
  List<IXExpression> arguments();

  /**
   * Return OK for not empty brackets declaration.
   *
   * @return empty brackets or <code>null</code> if statement was not declared
   */
  IXAngleBracketBlock getOptionalAngleBracketBlock();

  /**
   * @return not <code>null</code>
   */
  @Nonnull
  IXParenthesizedBlock getParenthesizedBlock();

  /**
   * Ends 'this(args);', which Java allows only as the first statement of a constructor; type
   * arguments come before 'this', as in '<String>this(s);'.
   */
  IXSemiColon getSemiColon();

  /**
   * @return the keyword this
   */
  IXThisKeyword getThisKeyword();

  /**
   * Arguments of method.
   *
   * @return list of method arguments (element type: {@link IXMethodArgument}). Never null.
   */
  @Nonnull
  List<IXMethodArgument> methodArguments();

  /**
   * @return constructor method binding or <code>null</code> when binding is not available
   */
  IXMethodBinding resolveConstructorBinding();

  /**
   * Generic types arguments of constructor.
   *
   * @return list of constructor type arguments (element type: {@link IXType})
   */
  @Nonnull
  List<IXType> typeArguments();
}
