package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXMemberValuePairBinding;

public interface IXMemberValuePair extends IXASTNode {

	public IXSimpleName getName();

	public IXExpression getValue();

	/**
	 * Get the '=' symbol.
	 *
	 * @return the '=' symbol
	 */
	public IXOperator getAssignmentOperator();

	/**
	 * <p>
	 * IASTNode method resolveMemberValuePairBinding() resolves a member value
	 * pair binding.
	 * 
	 * @return member value binding for a member value pair
	 */
	public IXMemberValuePairBinding resolveMemberValuePairBinding();
}
