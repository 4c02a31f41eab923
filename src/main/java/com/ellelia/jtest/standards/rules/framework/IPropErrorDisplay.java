/*
 * Binds the generic error display to properties-file node and file types, with nothing added.
 */
package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.standards.rules.framework.java.IErrorDisplay;

public interface IPropErrorDisplay extends IErrorDisplay<IXPropNode, IXPropFile> {
}
