package com.ellelia.jtest.parser.api.java;

/**
 * Declares only toString, redeclared so that implementers return the location message from it.
 */
public interface IXNodeLocation {

	/**
	 * Return node location message.
	 *
	 * @return node location message
	 */
	@Override
	public String toString();
	
	
}
