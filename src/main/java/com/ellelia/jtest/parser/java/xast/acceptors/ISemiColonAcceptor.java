/*
 * Callback through which a node receives its semicolon token.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XSemiColon;

public interface ISemiColonAcceptor extends IBaseAcceptor {

	public void setSemiColon( XSemiColon semiColon );
}
