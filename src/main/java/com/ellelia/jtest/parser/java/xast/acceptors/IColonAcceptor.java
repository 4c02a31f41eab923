/*
 * Callback through which a node receives its colon token.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XColon;

public interface IColonAcceptor extends IBaseAcceptor {

	public void setColon( XColon colon );
}
