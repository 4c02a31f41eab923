/*
 * Statement contract for a super constructor invocation, exposing its argument expressions and
 * method-argument nodes, type arguments and constructor binding, plus its optional angle brackets
 * and dot, super keyword, parenthesized block and semicolon.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * SuperConstructorInvocation
 * 
 * Invocation the super constructor from a child constructor.
 * 
 * { super }
 */
public interface IXSuperConstructorInvocation extends IXStatement {
  @Nonnull
  List<IXExpression> arguments();

  /**
   * May return null, so callers must check before using it.
   */
  @CheckForNull
  IXExpression getExpression();

  IXAngleBracketBlock getOptionalAngleBracketBlock();

  IXDot getOptionalDot();

  @Nonnull
  IXParenthesizedBlock getParenthesizedBlock();

  IXSemiColon getSemiColon();

  IXSuperKeyword getSuperKeyword();

  @Nonnull
  List<IXMethodArgument> methodArguments();

  IXMethodBinding resolveConstructorBinding();

  @Nonnull
  List<IXType> typeArguments();
}
