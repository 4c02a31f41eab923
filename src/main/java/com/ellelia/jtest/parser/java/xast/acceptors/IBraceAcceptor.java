/*
 * Callback contract for a node receiving its opening and closing brace tokens.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XBrace;

public interface IBraceAcceptor extends IBaseAcceptor {

	public void setOpenBrace( XBrace openBrace );

	public void setCloseBrace( XBrace closeBrace );
}
