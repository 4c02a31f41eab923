package com.ellelia.jtest.parser.api.java;

/**
 * <pre>
 * StringLiteral
 *
 * String literal nodes.
 * </pre>
 */
public interface IXStringLiteral extends IXExpression {
	/**
	 * The missing SuppressionWarning Annotation in annotation will be stored here.
	 * 
	 * @return the missing SuppressionWarning annotation
	 */
	IXAnnotation getSuppressionWarningAnnotation();

	boolean isLiteralInAnnotation();

	IXNonJavadocComment getNonNLSComment();

	public boolean isNOI80Comment();

	int getNonNLSIndex();

	/**
	 * IXTextBlock has the same accessor pair, but its literal value is wrapped in Optional.
	 */
	String getEscapedValue();

	String getLiteralValue();
}
