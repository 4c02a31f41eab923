/*
 * Text block expression; unlike a string literal, its literal value comes wrapped in Optional.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.Optional;

public interface IXTextBlock extends IXExpression {
	IXNonJavadocComment getNonNLSComment();

	boolean isNOI80Comment();

	String getEscapedValue();

	Optional<String> getLiteralValue();
}
