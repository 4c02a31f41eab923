/*
 * Single line comment node, one of the non-Javadoc comments; a run of consecutive line comments
 * can be read as one, with its start and end lines, columns, end position and text.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXSingleLineComment extends IXNonJavadocComment
{
	boolean isConsecutiveComment();
	boolean isBeginConsecutiveComment();
	int getConsecutiveCommentStartLine();
	int getConsecutiveCommentStartColumn();
	boolean isNonNLSComment();
	int getConsecutiveCommentEndLine();
	int getConsecutiveCommentEndColumn();
	int getConsecutiveCommentEndPosition();
	String getConsecutiveComment();
}
