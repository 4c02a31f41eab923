package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;

/**
 * Node checker for Java (XAST) nodes.
 */
public interface IJavaNodeChecker extends INodeChecker<IXASTNode, IXCompilationUnit> {
}
