/*
 * Callback contract for a node receiving its opening and closing parenthesis tokens, each set
 * separately.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XParenthesis;

public interface IParenthesisAcceptor extends IBaseAcceptor {

	public void setOpenParenthesis( XParenthesis openParenthesis );

	public void setCloseParenthesis( XParenthesis closeParenthesis );
}
