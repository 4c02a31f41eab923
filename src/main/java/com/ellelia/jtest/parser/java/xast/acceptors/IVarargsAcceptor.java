/*
 * Callback through which a node receives its varargs token, declared non-null.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XVarargs;

import javax.annotation.Nonnull;

public interface IVarargsAcceptor extends IBaseAcceptor {

	public void setVarargs( @Nonnull XVarargs varargs );
}
