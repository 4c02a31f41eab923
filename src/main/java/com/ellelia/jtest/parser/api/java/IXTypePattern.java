/*
 * Pattern whose single binding variable is a single variable declaration.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXTypePattern extends IXPattern {
	IXSingleVariableDeclaration getPatternVariable();
}
