/*
 * Base for the directives inside a module declaration, each identified by a name.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

public interface IXModuleDirective extends IXASTNode {
	IXName getName();
}
