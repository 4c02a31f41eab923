/*
 * Callback contract for a node receiving its opening and closing angle-bracket tokens, each
 * declared non-null.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XAngleBracket;

import javax.annotation.Nonnull;

public interface IAngleBracketAcceptor extends IBaseAcceptor {

	public void setOpenAngleBracket( @Nonnull XAngleBracket angleBracket );

	public void setCloseAngleBracket( @Nonnull XAngleBracket angleBracket );
}
