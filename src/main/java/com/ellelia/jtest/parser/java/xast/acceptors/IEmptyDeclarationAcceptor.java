package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XEmptyDeclaration;

/**
 * To accept possible new lines, comments and other white space symbols located before ';'
 */
public interface IEmptyDeclarationAcceptor extends IBaseAcceptor {

	/**
	 * Add-style method, so one owner may receive several empty declarations.
	 */
	public void addEmptyDeclaration( XEmptyDeclaration emptyDeclaration );
}
