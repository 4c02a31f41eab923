/*
 * Specializes error display to Java XAST nodes and compilation units, adding no methods.
 */
package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;

public interface IJavaErrorDisplay extends IErrorDisplay<IXASTNode, IXCompilationUnit> {
}
