/*
 * Callback through which a node receives the keyword token of a synchronized statement, declared
 * non-null.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XSynchronizedStatementKeyword;

import javax.annotation.Nonnull;

public interface ISynchronizedKeywordAcceptor extends IBaseAcceptor {

	public void setSynchronizedKeyword( @Nonnull XSynchronizedStatementKeyword synchronizedStatementKeyword );

}
