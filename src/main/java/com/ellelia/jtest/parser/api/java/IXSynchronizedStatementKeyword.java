/*
 * Marker node type for the synchronized statement keyword; it adds no members.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXSynchronizedStatementKeyword extends IXKeyword {
}
