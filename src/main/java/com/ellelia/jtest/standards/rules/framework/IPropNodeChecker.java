/*
 * Binds the generic node checker to properties-file node and file types, adding no methods.
 */
package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;

public interface IPropNodeChecker extends INodeChecker<IXPropNode, IXPropFile> {
}
