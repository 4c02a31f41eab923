/*
 * Module directive node that adds no members to IXModulePackageAccess.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXOpensDirective extends IXModulePackageAccess
{
}
