/*
 * Pattern node type that adds no members to IXPattern.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXNullPattern extends IXPattern
{
}
