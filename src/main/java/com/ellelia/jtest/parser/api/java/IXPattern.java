/*
 * Base type of pattern nodes, which are also expressions; null and record patterns extend it.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXPattern extends IXExpression
{
}
