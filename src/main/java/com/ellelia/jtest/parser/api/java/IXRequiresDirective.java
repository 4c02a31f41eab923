/*
 * Module requires directive giving its modifiers both as an int and as a list of nodes.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

public interface IXRequiresDirective extends IXModuleDirective
{
	int getModifiers();
	List<IXModuleModifier> modifiers();
}
