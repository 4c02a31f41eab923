/*
 * Callback through which a node receives its :: token, declared non-null.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XColonColon;

import javax.annotation.Nonnull;

public interface IColonColonAcceptor extends IBaseAcceptor {

	public void setColonColon( @Nonnull XColonColon colonColon );
}
