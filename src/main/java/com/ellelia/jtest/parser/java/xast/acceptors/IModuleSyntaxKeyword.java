/*
 * Separate callback for syntax keywords, distinct from addSyntaxKeyword in ISyntaxKeywordAcceptor.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XSyntaxKeyword;

public interface IModuleSyntaxKeyword extends IBaseAcceptor {

	public void addModuleSyntaxKeyword( XSyntaxKeyword syntaxKeyword );

}
