package com.ellelia.jtest.parser.api.java;

/**
 * This node is a place holder that holding the varargs "..."
 * 
 * <pre>
 * class A {
 *   public A(int... x) {
 *   }
 * }
 * </pre>
 */
public interface IXVarargs extends IXSymbol {
	/**
	 * Flags a varargs marker inside Javadoc, as IXType.isInJavadoc does for types.
	 */
	boolean isInJavadoc();
}
