/*
 * Callback through which a node receives its static import keyword token, declared non-null.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XStaticImportKeyword;

import javax.annotation.Nonnull;

public interface IStaticImportAcceptor extends IBaseAcceptor {

	public void setStaticImportKeyword( @Nonnull XStaticImportKeyword staticImport );
}
