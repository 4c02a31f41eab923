/*
 * Binds the generic collector checker to Java XAST nodes and compilation units.
 */
package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;

public interface IJavaCollectorChecker extends ICollectorChecker<IXASTNode, IXCompilationUnit> {
}
