/*
 * Callback through which a node receives its this keyword token.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XThisKeyword;

public interface IThisKeywordAcceptor extends IBaseAcceptor {

	public void setThisKeyword( XThisKeyword thisKeyword );
}
