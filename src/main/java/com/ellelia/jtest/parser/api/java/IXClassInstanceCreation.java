package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * For 'outer.new Inner<>(a, b)', getExpression is 'outer', the type is Inner, and the arguments
 * are 'a' and 'b'; with no qualifier, getExpression and the dot are absent.
 */
public interface IXClassInstanceCreation extends IXExpression {

  /**
   * Every argument expression; methodArguments() skips arguments that resolve as types, so the two
   * lists can differ in length.
   */
  @Nonnull
  List<IXExpression> arguments();

  /**
   * Body of 'new T() { ... }'. It is absent for a plain constructor call, so check for null before
   * using it.
   */
  @CheckForNull
  IXAnonymousClassDeclaration getAnonymousClassDeclaration();

  /**
   * @return optional expression or <code>null</code> if not defined
   */
  @CheckForNull
  IXExpression getExpression();

  /**
   * @return name of type, never <code>null</code>
   *
   * @deprecated use getType instead. In case of array, it returns name of the element type. ASTException could be thrown when trying to get name of primitive
   *             type.
   *
   */
  @Deprecated
  IXName getName();

  @Nonnull
  IXSyntaxKeyword getNewKeyword();

  /**
   * Return OK for not empty brackets declaration.
   *
   * @return empty brackets or <code>null</code> if statement was not declared
   */
  @CheckForNull
  IXAngleBracketBlock getOptionalAngleBracketBlock();

  /**
   * @return collection of optional commas between arguments; never <code>null</code>
   */
  @Nonnull
  List<IXComma> getOptionalCommas();

  /**
   * @return dot in expression like Object().Object(); or OK in anonymous class; can be null
   */
  @CheckForNull
  IXDot getOptionalDot();

  /**
   * @return not <code>null</code>
   */
  @Nonnull
  IXParenthesizedBlock getParenthesizedBlock();

  /**
   * @return type of creating class, never <code>null</code>
   */
  IXType getType();

  /**
   * Arguments of constructors. Arguments are limited to expressions. Expressions, resolved as types, are skipped.
   *
   * @return list of constructor arguments (element type: {@link IXMethodArgument}). Never <code>null</code>.
   */
  @Nonnull
  List<IXMethodArgument> methodArguments();

  /**
   * @return constructor method binding or <code>null</code> when binding is not available
   */
  @CheckForNull
  IXMethodBinding resolveConstructorBinding();

  /**
   * Generic types arguments of constructor.
   *
   * @return list of constructor arguments (element type: {@link IXType})
   */
  @Nonnull
  List<IXType> typeArguments();
}
