/*
 * String constants for XML attribute names, shared by rule code that implements or references this
 * interface.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.common;

public interface IXMLAttributesNames {

	public static final String NAME = "name";

	public static final String VALUE = "value";

	public static final String REF = "ref";

	public static final String KEYWORD = "keyword";

	public static final String PATH = "path";

}
