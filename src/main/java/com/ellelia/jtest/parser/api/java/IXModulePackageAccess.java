package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * Module Package Access Directive.
 *
 */
public interface IXModulePackageAccess extends IXModuleDirective {
	/**
	 * Return the package access name.
	 *
	 * @return package name
	 */
	public IXName getName();

	/**
	 * Return allowed modules for package access.
	 *
	 * @return List modules
	 */
	public List<IXName> modules();

	/**
	 * For "exports p to m1, m2;" the name is p and modules lists m1 and m2, two entries.
	 */
	public IXChildPropertyDescriptor getNameProperty();
}
