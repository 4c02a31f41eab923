/*
 * Callback through which a node receives its operator token.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XOperator;

public interface IOperatorAcceptor extends IBaseAcceptor {

	public void setOperator( XOperator operator );
}
