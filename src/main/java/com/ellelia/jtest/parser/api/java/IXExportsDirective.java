package com.ellelia.jtest.parser.api.java;

/**
 * <pre>
 * ExportsDirective:
 *   {@link #getDirectiveKeyword() exports} Name [ {@link #getToKeyword() to} ModuleName { {@link #getOptionalComma() ,} ModuleName } ] ;
 * </pre>
 *
 */
public interface IXExportsDirective extends IXModulePackageAccess {
}
