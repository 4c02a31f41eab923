package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.List;

/**
 * AST node for an Method Invocation. e.g. person.getName() Action orderedAction<OrderedAction>
 * currentRuby. test()
 *
 */
public interface IXMethodAccess extends IXExpression {

	/**
	 * Method binding for the accessed method, separate from the expression type binding in
	 * IXExpression.
	 */
	public IXMethodBinding resolveMethodBinding();

	/**
	 * Returns the expression of this method invocation expression if there is one, otherwise
	 * <code>null</code>.
	 *
	 * @return the expression node, or <code>null</code> if there is none
	 */
	public IXExpression getExpression();

	/**
	 * Returns the dot.
	 *
	 * @return the dot
	 */
	public IXDot getDot();

	/**
	 * Returns the name of the method invoked by this method invocation expression.
	 *
	 * @return the method name
	 */
	public IXSimpleName getName();

	/**
	 * Returns the type arguments of this method access.
	 *
	 * @return the type arguments
	 */
	public List typeArguments();

	/**
	 * Angle-bracket block that goes with the raw typeArguments list above.
	 */
	public IXAngleBracketBlock getOptionalAngleBracketBlock();
}
