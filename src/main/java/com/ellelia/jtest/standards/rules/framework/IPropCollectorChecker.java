/*
 * Binds the generic collector checker to properties-file node and file types, adding no methods.
 */
package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorChecker;

public interface IPropCollectorChecker extends ICollectorChecker<IXPropNode, IXPropFile> {
}
