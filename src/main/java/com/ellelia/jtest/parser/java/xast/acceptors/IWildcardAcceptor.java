/*
 * Callback through which a node receives a wildcard token.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XWildCard;

public interface IWildcardAcceptor extends IBaseAcceptor {

	public void setWildcard( XWildCard wildcard );
}
