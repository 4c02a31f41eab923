package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * AST node for an Method Reference. e.g. Arrays::sort, Instance::toString
 */
public interface IXMethodReference extends IXExpression {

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

	/**
	 * Returns the type arguments of this method reference.
	 *
	 * @return the type arguments
	 */
	@Nonnull
	public List typeArguments();

	/**
	 * The "::" token at which "Arrays::sort" splits; declared never null.
	 */
	@Nonnull
	public IXColonColon getColonColon();
}
