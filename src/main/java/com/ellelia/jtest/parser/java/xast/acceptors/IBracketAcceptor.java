/*
 * Callback contract for a node receiving its opening and closing bracket tokens.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XBracket;

public interface IBracketAcceptor extends IBaseAcceptor {

	public void setOpenBracket( XBracket bracket );

	public void setCloseBracket( XBracket bracket );
}
