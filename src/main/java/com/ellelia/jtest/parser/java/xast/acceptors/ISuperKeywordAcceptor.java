/*
 * Callback for the super keyword token; XWildcardType stores it in its shared keyword field.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XSuperKeyword;

public interface ISuperKeywordAcceptor extends IBaseAcceptor {

	public void setSuperKeyword( XSuperKeyword superKeyword );
}
