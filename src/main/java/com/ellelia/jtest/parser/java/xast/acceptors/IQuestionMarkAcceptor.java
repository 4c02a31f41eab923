/*
 * Callback through which a node receives its ? token, declared non-null; XWildcardType implements
 * it.
 */
package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XQMark;

import javax.annotation.Nonnull;

public interface IQuestionMarkAcceptor extends IBaseAcceptor {

	public void setQuestionMark( @Nonnull XQMark questionMark );
}
