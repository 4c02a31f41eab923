package com.ellelia.jtest.parser.api.java.binding;

/**
 * Test for the unnamed package with isUnnamed. getName is documented to give the empty string for
 * it, which differs from UNNAMED.
 */
public interface IXPackageBinding extends IXBinding {
	/**
	 * Unnamed package identifier.
	 */
	public static final String UNNAMED = "UNNAMED";

	/**
	 * Returns the name of this package.
	 * 
	 * @return the name of the package as a dot separated sequence of words , or
	 *         the empty string for the unique unnamed package
	 * @see IXBinding#getName()
	 */
	public String getName();
	
	/**
	 * Returns whether the package is unnamed.
	 */
	public boolean isUnnamed();

	/**
	 * Returns the components of this package.
	 * 
	 * @return return the components of the package name as a dot separated
	 *         sequence of words
	 */
	public String[] getNameComponents();
}
