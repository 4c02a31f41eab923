/*
 * Holds the type part of a Javadoc tag, such as param, as text.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXJavadocTagType extends IXJavadocTagElement {

	public String getType();

}
