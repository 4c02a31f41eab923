/*
 * Fixes the generic collector filter's node type to Java XAST nodes.
 */
package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.IXASTNode;

public interface IJavaCollectorFilter extends ICollectorFilter<IXASTNode> {
}
