/*
 * Marks the symbol that splits a Javadoc member or method reference.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXJavadocRefSeparator extends IXSymbol {
	//IXSymbol:
	//. 
	//# 
}
