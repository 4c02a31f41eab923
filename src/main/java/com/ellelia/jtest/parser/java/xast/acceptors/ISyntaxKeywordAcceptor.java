package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XSyntaxKeyword;

/**
 * To accept syntax keywords like: extends, package, class, super...
 * Notice that many keywords can be added by method addSyntaxKeyword
 */
public interface ISyntaxKeywordAcceptor extends IBaseAcceptor {

	/**
	 * Add such keywords like: extends, package, class...
	 */
	public void addSyntaxKeyword( XSyntaxKeyword syntaxKeyword );
}
