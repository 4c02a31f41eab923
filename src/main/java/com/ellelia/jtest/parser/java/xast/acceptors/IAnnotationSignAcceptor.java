package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XAnnotationSign;

import javax.annotation.Nonnull;

/**
 * Symbol @
 */
public interface IAnnotationSignAcceptor extends IBaseAcceptor {

	/**
	 * Notice, that this method can be invoked many times
	 */
	public void addAnnotationSign( @Nonnull XAnnotationSign atNode );
}
