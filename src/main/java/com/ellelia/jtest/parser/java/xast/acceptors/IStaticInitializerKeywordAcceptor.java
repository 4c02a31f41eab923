/*
 * Callback through which a node receives the keyword token of a static initializer, declared
 * non-null.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XStaticInitializerKeyword;

import javax.annotation.Nonnull;

public interface IStaticInitializerKeywordAcceptor extends IBaseAcceptor {

	public void setStaticInitializerKeyword( @Nonnull XStaticInitializerKeyword staticInitKeyword );

}
