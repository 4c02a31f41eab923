/*
 * Expression contract for a method call through super, giving arguments both as expressions and as
 * method-argument nodes, plus name, parentheses, type arguments and binding; qualifier and super
 * access may be null.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface IXSuperMethodInvocation extends IXExpression {
	
	@Nonnull
	List<IXExpression> arguments();

	@Nonnull
	IXSimpleName getName();

	@Nonnull
	IXParenthesizedBlock getParenthesizedBlock();

	@CheckForNull
	IXName getQualifier();

	@CheckForNull
	IXSuperMethodAccess getSuperMethodAccess();

	@Nonnull
	List<IXMethodArgument> methodArguments();

	IXMethodBinding resolveMethodBinding();

	@Nonnull
	List<IXType> typeArguments();
}
