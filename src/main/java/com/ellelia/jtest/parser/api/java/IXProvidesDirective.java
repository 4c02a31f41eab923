/*
 * Module directive giving its implementation names as a typed list of IXName.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

public interface IXProvidesDirective extends IXModuleDirective
{
	List<IXName> implementations();
}
