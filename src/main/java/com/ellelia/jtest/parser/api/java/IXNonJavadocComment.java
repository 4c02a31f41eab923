/*
 * Comment node, extended by single line comments, giving full text, body and a Java-code check.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXNonJavadocComment extends IXComment
{
	String getComment();
	String getBody();
	boolean containsJavaCode();
}
