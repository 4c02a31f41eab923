/*
 * Callback through which a node receives a dot separator token.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XDot;

public interface IDotAcceptor extends IBaseAcceptor {

	public void setDot( XDot dot );
}
