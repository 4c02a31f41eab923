package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface IXMethodInvocation extends IXExpression {

	/**
	 * Returns the live ordered list of actual argument expressions for this method invocation.
	 * 
	 * @return the list of argument expressions (element type:<code>Expression</code>)
	 */
	@Nonnull
	public List<IXExpression> arguments();

	/**
	 * Return the expresion of arguments
	 *
	 * @return List:Expression
	 */
	@Nonnull
	public List<IXMethodArgument> methodArguments();

	/**
	 * Whether this expression is callled from Variable.
	 *
	 * @return true if from variable.
	 */
	public boolean isInvokedFromVariable();

	/**
	 * get the invoked variable name when the invocation is in the form of "variable.invocation"
	 *
	 * @return invoked variable name
	 */
	public String getVariableName();

	@CheckForNull
	public IXExpression getExpression();

	@CheckForNull
	public IXMethodAccess getMethodAccess();

	@Nonnull
	public IXSimpleName getName();

	@CheckForNull
	public IXAngleBracketBlock getOptionalAngleBracketBlock();

	/**
	 * Resolves and returns the method binding for this method invocation.
	 * <p>
	 * Note that bindings are generally unavailable unless requested when the AST is being built.
	 * </p>
	 *
	 * @return the method binding, or <code>null</code> if the binding cannot be resolved
	 */
	@CheckForNull
	public IXMethodBinding resolveMethodBinding();

	@Nonnull
	public List<IXType> typeArguments();

	@Nonnull
	public IXParenthesizedBlock getParenthesizedBlock();
}
