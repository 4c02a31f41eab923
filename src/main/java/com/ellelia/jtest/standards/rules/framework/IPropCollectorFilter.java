/*
 * Binds the generic collector filter to properties-file nodes, declaring nothing further.
 */
package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorFilter;

public interface IPropCollectorFilter extends ICollectorFilter<IXPropNode> {
}
