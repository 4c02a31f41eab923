/*
 * Callback through which a node receives its arrow token, declared non-null.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XArrow;

import org.antlr.v4.runtime.misc.NotNull;

public interface IArrowAcceptor extends IBaseAcceptor {

	public void setArrow( @NotNull XArrow arrow );

}
