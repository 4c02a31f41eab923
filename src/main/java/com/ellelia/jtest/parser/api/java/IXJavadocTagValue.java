/*
 * Holds the value part of a Javadoc tag, such as void in a return tag.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXJavadocTagValue extends IXJavadocTagElement {

	public String getValue();

}
