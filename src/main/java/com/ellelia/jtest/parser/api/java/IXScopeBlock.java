/*
 * Base node type of scope blocks, such as IXParenthesizedBlock; it adds no members.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

public interface IXScopeBlock extends IXASTNode
{
}
